/*
 * Extracts a zip archive into a target directory, creating that directory at construction and any
 * parent folders an entry needs. unzip reads entries in order, skips any whose resolved path falls
 * outside the target, recreates directory entries and copies file bytes in 1 KB chunks. Paths are
 * joined by plain string concatenation of location and entry name, so the location should end with
 * a separator.
 */
package com.ralrelia.ecatalog.sclass.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	private String m_zipFile; 
	private String m_location;
	private String m_vol; 
	  
    public Decompress(String zipFile, String location) { 
        m_zipFile = zipFile; 
        m_location = location; 
          
        // An empty name makes DirChecker create the target directory itself.
        DirChecker("");
    } 
  
    public boolean unzip() 
    { 
        try  {
            FileInputStream fin = new FileInputStream(m_zipFile); 
            ZipInputStream zin = new ZipInputStream(fin); 
            ZipEntry ze = null; 
            while ((ze = zin.getNextEntry()) != null) { 
                Log.v("Decompress", "Unzipping" + ze.getName()); 
                  
                String temp = ze.getName();
                
                // Checked before anything is written, so an entry such as ../x is not written
                // above the target.
                if (!isInsideLocation(temp)) {
                    Log.w("Decompress", "Skipping entry outside target folder: " + temp);
                    zin.closeEntry();
                    continue;
                }
                 
                if(ze.isDirectory()) { 
                    DirChecker(temp); 
                } else { 
                	// Parents are created here because a file entry can arrive without its
                	// directory entries.
                	new File(m_location + temp).getParentFile().mkdirs();
                	FileOutputStream fout = new FileOutputStream(m_location + temp); 
                	byte[] buf = new byte[1024]; 
                	int cnt;
                	
                    while ((cnt = zin.read(buf)) != -1) { 
                        fout.write(buf, 0, cnt); 
                        fout.flush();
                    } 
                    
                    zin.closeEntry(); 
                    fout.close(); 
                }
            } 
            zin.close(); 
            return true;
        } catch(Exception e) { 
            Log.e("Decompress", "unzip", e); 
            return false;
        } 
  
    } 
  
    private boolean isInsideLocation(String name) throws IOException {
        String base = new File(m_location).getCanonicalPath();
        String target = new File(m_location + name).getCanonicalPath();
        // The separator is appended so a sibling such as /data/appx is not accepted as inside
        // /data/app, while ../y under /data/app resolves to /data/y and fails both tests.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
  
    private void DirChecker(String dir) { 
    	File f = new File(m_location + dir); 
          
        if (!f.isDirectory())
        	f.mkdirs();        
    } 
    
}
