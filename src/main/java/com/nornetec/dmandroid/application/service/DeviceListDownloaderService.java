/*
 * Downloads a JSON device list and its device images into the application directory, driven by the
 * "command" extra of each start intent. A START runs a plain background thread that fetches the
 * list and keeps it as devicelist3.json only if it parses and lists at least ten devices. The
 * thread then walks whichever list is now in use and fetches each image not already stored. Two
 * static flags are shared between the command handler and that thread: started blocks overlapping
 * runs, and canceled stops the image loop and suppresses the result. When a run is not canceled, a
 * Message carrying a CRC32 of devicelist3.json and the count of new images goes to the Messenger
 * passed as the "MESSENGER" extra.
 */
package com.nornetec.dmandroid.application.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.nornetec.booga.util.FileUtils;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListDownloaderService extends IntentService {
  private static final String TAG = "devicelistdownloader";
  public static String START_COMMAND = "start";
  public static String DESTROY_COMMAND = "destroy";
  /**
   * Set when a run is accepted and cleared when that run's thread ends, whether the run succeeded
   * or failed.
   */
  private static volatile AtomicBoolean started = new AtomicBoolean(false);
  /**
   * Set by DESTROY and cleared by START. It is checked before each image and before the finish
   * message, so a file download already under way still completes.
   */
  private static volatile AtomicBoolean canceled = new AtomicBoolean(false);
  
  public DeviceListDownloaderService() {
  	super(TAG);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
  	if(intent.getExtras() != null && intent.getExtras().getString("command") != null) {
  		
  		String command = intent.getExtras().getString("command");
  		
  		if (command.equals(DESTROY_COMMAND)) {
  			Log.d(TAG, "destroy devicelistdownloader service");
  			canceled.set(true);
  		}
  		else if(command.equals(START_COMMAND)) {
	  		// started is left as is, so a START while a download is still running is ignored by
	  		// the check in downloadDeviceListFromS3.
	  		canceled.set(false);
	  		downloadDeviceListFromS3(intent);
  		}
  	}
			
		// Passing the intent on lets IntentService queue it for onHandleIntent, which does
		// nothing, so the real work happens only on the thread started from
		// downloadDeviceListFromS3.
		return super.onStartCommand(intent, flags, startId);
  }

  public void onDestroy() {
  	super.onDestroy();
  	
  	stopSelf();
  }

  /*
   * Intentionally empty, the work is started from onStartCommand.
   */
  @Override
  protected void onHandleIntent(final Intent intent) {

  }
  
  /**
   * Starts the runnable on a new thread and returns at once; nothing in the service joins or stops
   * that thread.
   */
  private Thread performOnBackgroundThread(final Runnable runnable) {
      final Thread t = new Thread() {
        @Override
        public void run() {
          runnable.run();
        }
      };
      t.start();
      return t;
  }
  
  /*
   * Downloads the s3 file json and if there exists at least 10 devices in the device list
   * it replaces the stored device list file. Missing device images are downloaded too.
   */
  private void downloadDeviceListFromS3(final Intent intent) {
        // If a run is already in progress, the call returns without doing anything.
        if(!started.get()) {
        		started.set(true);
	        performOnBackgroundThread(new Runnable() {
	          public void run() {
	          	Log.d(TAG, "start devicelistdownloader service");
	          	long crc32 = 0;
	            int newImages = 0;

	          	Bundle extras = intent.getExtras();
	            
	  	        Messenger messenger = null;

	  	        if (extras != null) {
	  	            // Stays null when the extra is absent; the run then completes without
	  	            // notifying anyone.
	  	            messenger = (Messenger) extras.get("MESSENGER");
	  	         }
	            
	            File imageDir = new File(FileUtils.getApplicationDirectory(DeviceListDownloaderService.this), "images");
	            // mkdir creates only this one level and just returns false when the directory
	            // already exists.
	            imageDir.mkdir();
	            Log.d(TAG, "absolute path for images: " + imageDir.getAbsolutePath());
	            
	            //download s3 file from web to the internal storage of the device
	            final String filename = "devicelist_download.json";
	            final String s3Url = getDeviceListUpdateUrl() + DmAndroidConstants.DEVICE_LIST_FILE;
	            // The validity check below decides whether this downloaded file replaces the
	            // stored list.
	            downloadS3File(filename, s3Url);
	
	            //read in the downloaded file
	            try {
	            	String rawData = "";
	
	            	rawData = com.nornetec.booga.util.FileUtils.readFile(DeviceListDownloaderService.this, filename);
	            	
	            	if(isValidDeviceListJson(rawData)) {
	            		// The stored list is replaced only after validation, so a truncated or
	            		// too-short download never overwrites it.
	            		replaceDeviceListFileWithDownloadFile();
	            	}
	            	else {
	            		Log.d(TAG, "Download devicelist is not valid json, retrieving data from old bundled devicelist");
	            		rawData = com.nornetec.booga.util.FileUtils.readFile(DeviceListDownloaderService.this, "devicelist3.json");
	            	}
	            	
	              JSONObject json = new JSONObject(rawData);
	              JSONArray devices = json.getJSONObject("report").getJSONObject("data").getJSONArray("devices");

	              // Computed after any replacement, so the checksum covers the list now stored,
	              // whether new or kept.
	              crc32 = com.nornetec.booga.util.FileUtils.calculateCrc32(DeviceListDownloaderService.this, "devicelist3.json");
	              
	              for(int i=0; i<devices.length(); i++) {
	              	if(canceled.get()) {
		            		Log.d(TAG, "devicelistdownloader has been canceled");
		            		break;
		            	}
		
		              JSONObject deviceObj = devices.getJSONObject(i);
		  
		              // The result is unused, but getString throws when "name" is missing, which
		              // ends the whole loop through the catch below.
		              deviceObj.getString("name");
		              String imageUrl = deviceObj.optString("imageUrl");
		              
		              //download image to the app's directory if it doesn't exist already
		              if(imageUrl != null && imageUrl.length() > 0 && !FileUtils.imagefileExists(DeviceListDownloaderService.this, imageUrl)) {
		                  // The image path from the list is appended to the same base address and
		                  // is also used as the local file name under the application directory.
		                  // downloadS3File refuses names that resolve outside that directory.
		                  String url = getDeviceListUpdateUrl() + imageUrl;
		                  downloadS3File(imageUrl, url);
		                  // Counted on every attempt, whether or not the download succeeded.
		                  newImages++;
		              }
	              }
	            } catch (Exception e) {
	              Log.e(TAG, "error reading devicelist file", e);
	            }
	            
	            // Reached after an exception too, since the catch swallows it, so a failed run
	            // never blocks later STARTs.
	            started.set(false);
	            
	            if(!canceled.get()) {
		            sendDownloadFinishedMessage(messenger, crc32, newImages);
	            }
	          }
	        });
        }
  }
  	
  /**
   * DmAndroidConstants.DEVICE_LIST_UPDATE_URL, unless the system property
   * DmAndroidConstants.DEVICE_LIST_UPDATE_URL_PROPERTY names another address.
   */
  private static String getDeviceListUpdateUrl() {
    return System.getProperty(DmAndroidConstants.DEVICE_LIST_UPDATE_URL_PROPERTY, DmAndroidConstants.DEVICE_LIST_UPDATE_URL);
  }

  private boolean isValidDeviceListJson(final String rawData) {
  	//Determining valid json by parsing and the amount of devices
  	boolean retVal = false;
  	// For example, a list with 9 devices gives false and one with 10 gives true. A missing report,
  	// data or devices key throws and also gives false.
  	int deviceDef = 10;
  	try {
  		JSONObject json = new JSONObject(rawData);
  		JSONArray devices = json.getJSONObject("report").getJSONObject("data").getJSONArray("devices");
  		Log.d(TAG, "devicelist length: " + devices.length());
  		if(devices.length() >= deviceDef)
  			retVal = true;
  	}
  	catch (Exception e) {
  		Log.e(TAG, "parsing of device list json failed", e);
  	}
  	
  	return retVal;
  }
  
  private void replaceDeviceListFileWithDownloadFile() {
  	File dir = FileUtils.getApplicationDirectory(this);
  	File deviceListFile = new File(dir, "devicelist3.json");
  	// Deleted first because File.renameTo is not guaranteed to replace an existing target.
  	deviceListFile.delete();
  	File deviceDownloadFile = new File(dir, "devicelist_download.json");
  	Log.d(TAG, "Renaming " + deviceDownloadFile + " to " + deviceListFile);
  	deviceDownloadFile.renameTo(deviceListFile);
  }
  
  private String trimImageNameOfDirectories(final String imageName) {
  	String retVal = imageName;
  	//if the name contains file '/' then choose only the part after the last one
  	int ind = retVal.lastIndexOf('/');
  	// For example, "a/b/c.png" gives "c.png". "a/" stays "a/" because its slash is the last
  	// character, and a name with no slash is returned unchanged.
  	if(ind >= 0 && ind < imageName.length() - 1)
  		retVal = imageName.substring(ind+1, retVal.length());
  	
  	return retVal;
  }
  
  private void sendDownloadFinishedMessage(Messenger messenger, long crc32, int newImages) {
  	if(messenger != null) {
  		Message msg = Message.obtain();
  		// The value -1 in arg1 marks this message; the results travel in the data Bundle under
  		// "crc32" and "newImages".
  		msg.arg1 = -1;
  		Bundle b = new Bundle();
      b.putLong("crc32", crc32);
      b.putInt("newImages", newImages);
      msg.setData(b);

  		try {
  			messenger.send(msg);
  		} catch (RemoteException e) {
  			Log.w(getClass().getName(), "Exception sending message", e);
      }
  	}
  }
  
  private boolean isInsideDirectory(final File dir, final String filename) throws java.io.IOException {
      String dirPath = dir.getCanonicalPath();
      String filePath = new File(dir, filename).getCanonicalPath();
      // Canonical paths resolve ".." and links. For example, with dir /x/files, "../k" becomes
      // /x/k and fails the prefix test. The added separator stops /x/filesX from matching
      // /x/files, and a name resolving to dir itself also fails.
      return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
  }

  private boolean downloadS3File(final String filename, final String s3Url) {
      boolean retVal = false;
      try {
        Log.d(TAG, "download s3 file: " + filename + " - " + s3Url);
        // Checked before any network access, so a rejected name never causes a request.
        if (!isInsideDirectory(FileUtils.getApplicationDirectory(this), filename)) {
          Log.e(TAG, "file name points outside the application directory: " + filename);
          return false;
        }
        //parse url
        URL url = new URL(s3Url);

        //open a connection to the url and get the total size of the file
        URLConnection connection = url.openConnection();
        connection.connect();
        // Holds -1 when the server sends no length.
        final long fileSize = connection.getContentLength();

        //input stream for opening data
        InputStream is = new BufferedInputStream(url.openStream());
        FileOutputStream os = null;
        try {

        //output stream for writing the data to the application directory
        File dir = FileUtils.getApplicationDirectory(this);

        File outFile = new File(dir, filename);
        outFile.delete();

        os = new FileOutputStream(outFile);

        final byte data[] = new byte[1024];
        int count;
        long total = 0;
        int progress = 0;
        while ((count = is.read(data)) != -1) {
          total += count;

          progress = (int) ((total*100)/fileSize);
          os.write(data, 0, count);
        }
        os.flush();
        } finally {
          // The nested finally closes the input stream even if closing the output stream throws.
          try {
            if (os != null) os.close();
          } finally {
            is.close();
          }
        }

        retVal = true;
      } catch (Exception e) {
        Log.e(TAG, "error downloading data file: " + s3Url, e);
        retVal = false;
      }

      return retVal;
  }
  
}
