package com.ralrelia.ecatalog.sclass.utils;

/**
 * The framework's AsyncTask, under the name the screens import.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
