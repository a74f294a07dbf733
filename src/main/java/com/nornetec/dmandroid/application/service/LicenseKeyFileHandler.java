/*
 * Reads and writes a license key as UTF-8 text in a file named key.txt in the app's private
 * internal storage, through one shared instance. The first Context passed to getInstance is kept
 * for the life of the process. Reads return an empty string on any failure instead of throwing.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LicenseKeyFileHandler {

  private static final String CHARSET_NAME = "UTF-8";
  /**
   * A path relative to the external storage root; readLicenseFileFromSdCard builds the same
   * location on its own.
   */
  public static final String LICENSE_KEY_FILE_PATH = DmAndroidConstants.DMDIR_ON_SD_CARD + File.separator + "key.txt";  
  private static LicenseKeyFileHandler theInstance;
  private static String TAG = "licensekeyreader";
    
  private Context context;
  
  public static LicenseKeyFileHandler getInstance(Context ctx) {
    // The first call creates the instance with its Context; later calls return that instance
    // whatever ctx they pass.
    if (theInstance == null) {
        theInstance = new LicenseKeyFileHandler(ctx);
    }
    return theInstance;
  }    
  
  private LicenseKeyFileHandler(Context ctx) {
    this.context = ctx;
  }
  
  public String readLicenseKey() {    
    return readLicenseFileFromInternalStorage();
  } 
  
  public boolean storeKey(String key) {
      boolean result = false;
      try {
        // MODE_PRIVATE replaces any existing key file rather than appending to it.
        OutputStream fos = context.openFileOutput("key.txt", Context.MODE_PRIVATE);
        Charset charset = Charset.forName(CHARSET_NAME);
        // A null key throws here and is reported as false, like any other failure.
        fos.write(key.getBytes(charset));
        fos.close();
        result = true;    
      } 
      catch (Exception e) {
        Log.d(TAG, "Writing license key file: " + e.getMessage());
      }
      return result;
  }
  
  private String readLicenseFileFromInternalStorage() {
      String key = "";
      InputStream inputStream;
      Log.d(TAG, "readLicenseFileFromInternalStorage()");
      
      try {
          // A missing file raises FileNotFoundException, which is logged and yields the empty
          // string.
          inputStream = context.openFileInput("key.txt");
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
      // The key is looked for under external storage, then DMDIR_ON_SD_CARD, then key.txt.
      File dmDir           = new File(sdcardDir, DmAndroidConstants.DMDIR_ON_SD_CARD);
      File keyFile         = new File(dmDir, "key.txt");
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
    // The reader is closed before the stream it wraps, and only when reading succeeded.
    inputreader.close();
    inputStream.close();
    return key;
  }
  
}
