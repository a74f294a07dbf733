/*
 * A license key handler for the arielle LicenseKeyFileHandler interface. readLicenseKey reads
 * key.txt from the external storage directory, while storeKey and restoreKey write and read
 * key.txt at one fixed absolute path in the app's internal files area. These three methods never
 * touch the stored Context, so an instance built with the public no-argument constructor, whose
 * context is null, still serves them. getInstance keeps one instance built with the first Context
 * given. Every read returns an empty string on failure, and storeKey returns false.
 */
package com.nornetec.dmandroid.application.service;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LicenseKeyFileHandlerImpl implements com.nornetec.arielle.license.LicenseKeyFileHandler {

  private static final String CHARSET_NAME = "UTF-8";
  public static final String LICENSE_KEY_FILE_PATH = DmAndroidConstants.DMDIR_ON_SD_CARD + File.separator + "key.txt";  
  private static LicenseKeyFileHandlerImpl theInstance;
  private static String TAG = "licensekeyreader";
    
  private Context context;
  
  /**
   * Leaves context null and yields an instance separate from the getInstance one; any read through
   * context then fails into the empty string.
   */
  public LicenseKeyFileHandlerImpl() {
  }
  
  /**
   * The first call fixes the Context; later calls return the same instance whatever ctx they pass.
   */
  public static LicenseKeyFileHandlerImpl getInstance(Context ctx) {
    if (theInstance == null) {
        theInstance = new LicenseKeyFileHandlerImpl(ctx);
    }
    return theInstance;
  }    
  
  private LicenseKeyFileHandlerImpl(Context ctx) {
    this.context = ctx;
  }
  
  public String readLicenseKey() {    
    // Reads only the external copy; a key written by storeKey is read back by restoreKey instead.
    return readLicenseFileFromSdCard();
  }
  
  private String readLicenseFileFromInternalStorage() {
    String key = "";
    InputStream inputStream;
    Log.d(TAG, "readLicenseFileFromInternalStorage()");
    
    try {
      inputStream = context.openFileInput("key.txt");
      // Every failure, including a null context, is caught below, leaving the empty string.
      key = readLicenseFile(inputStream);
    } 
    catch (Exception e) { 
      Log.d(TAG,"Looking for license key file: " + e.getMessage()); 
    }               
    return key;
  }
  
  private String readLicenseFileFromSdCard() {
    String key = ""; 
    try {
      Log.d(TAG, "readLicenseFileFromSdCard()");
      File sdcardDir       = Environment.getExternalStorageDirectory();
      File dmDir           = new File(sdcardDir, DmAndroidConstants.DMDIR_ON_SD_CARD);
      File keyFile         = new File(dmDir, "key.txt");
      // A missing directory or file throws FileNotFoundException, which yields the empty string.
      FileInputStream fileStream  = new FileInputStream(keyFile);
      
      key = readLicenseFile(fileStream);
    }
    catch (FileNotFoundException e) { 
      Log.d(TAG,"Looking for license key file from sdcard: " + e.getMessage()); 
    }
    catch (Exception e) { 
      Log.d(TAG,"Looking for license key file from sdcard: " + e.getMessage()); 
    }     
    return key;
  }
  
  /**
   * Read license file
   * 
   * @param inputStream
   * @return license key
   * @throws FileNotFoundException
   * @throws UnsupportedEncodingException
   * @throws IOException
   */
  private String readLicenseFile(InputStream inputStream) throws FileNotFoundException, UnsupportedEncodingException, IOException {
    String key;
    InputStreamReader inputreader = new InputStreamReader(inputStream, "UTF-8");
    // Reads the whole stream, so any trailing newline stays part of the key.
    key = CharStreams.toString(inputreader);
    Log.d(TAG, "License key read, length: " + key.length());
    inputreader.close();
    inputStream.close();
    return key;
  }
  
  @Override
  public boolean storeKey(String key) {
    boolean result = false;
    try {
      OutputStream fos;
      // Uses a fixed path in place of the Context. Its parent directory must already exist, or
      // opening fails and false is returned.
      File internalStorageFile = new File("/data/data/com.nornetec.dmandroid.slingshot/files/key.txt");
      fos = new FileOutputStream(internalStorageFile);
        
      Charset charset = Charset.forName(CHARSET_NAME);      
      // The key is written whole, replacing any earlier content, and a null key throws into the
      // catch.
      fos.write(key.getBytes(charset));    
      fos.close();      
      Log.d(TAG, "Wrote license key file");
      result = true;
    } 
    catch (Exception e) {
      Log.e(TAG, "Writing license key file failed: " + e.getMessage());
      result = false;
    }    
    return result;
  }

  @Override
  public String restoreKey() {
    String key = "";
    try {
      // This is the same path storeKey writes, so restoreKey returns what was last stored.
      File internalStorageFile = new File("/data/data/com.nornetec.dmandroid.slingshot/files/key.txt");
      InputStream is = new FileInputStream(internalStorageFile);
      InputStreamReader inputreader = new InputStreamReader(is, "UTF-8");
      // Reads the whole file as UTF-8; on any failure the empty string set above is returned.
      key = CharStreams.toString(inputreader);
      inputreader.close();
      Log.d(TAG, "Read license key from file");
    }
    catch (Exception e) {
      Log.e(TAG, "License key file reading failed: " + e.getMessage());
    }
    
    return key;
  }

}
