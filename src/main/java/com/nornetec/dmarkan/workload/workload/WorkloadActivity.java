/*
 * Runs a native benchmark workload on Android by filling in the hooks of
 * BaseNativeWorkloadActivity: a GL3 view, a native wrapper bound to the audio player, settings
 * read from external storage, and a result handler that can copy the result XML to a user-chosen
 * file. findSettingsXml sets up Booga.files before reading from it, so it must run before any
 * other code uses Booga.files.
 */
package com.nornetec.dmarkan.workload.workload;

import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.files.impl.AndroidFiles;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.nativewrapper.impl.ArkanNativeWrapperImpl;
import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.MediaPlayerWrapper;
import com.nornetec.booga.workload.view.BaseWorkloadView;
import com.nornetec.booga.workload.view.GL3WorkloadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WorkloadActivity extends BaseNativeWorkloadActivity
{

	@Override
	protected void storeResultXml(String resultXml)
	{
		// The inherited handling runs first, so the optional file copy below is extra and never
		// replaces the standard result storage.
		super.storeResultXml(resultXml);	//Standard behavior ...

		// Write result XML to a path defined by user
		String writeSetXmlPath = getStringSetting(SettingType.WRITE_SET_XML_PATH);
		// An empty setting means no copy is written.
		if(writeSetXmlPath.length() > 0)
		{
			try 
			{
				// The file is written as UTF-8 bytes and overwritten if it already exists; the
				// finally block closes the stream even when the write fails.
				FileOutputStream fos = new FileOutputStream(new File(writeSetXmlPath));
				try
				{
					fos.write(resultXml.getBytes("UTF-8"));
				} finally
				{
					fos.close();
				}
			} catch (IOException ex) 
			{
				// Any IOException from opening, writing or closing is rethrown unchecked, with the
				// target path in the message.
				throw new RuntimeException("Failed to write to " + writeSetXmlPath, ex);
			}
		}
	}

	@Override
	protected BaseWorkloadView getWorkloadView(
			BaseNativeWorkloadActivity workloadActivity)
	{
		// glView is inherited; it is created on the first call and the same view is returned on
		// every later call.
		if(glView == null)
			glView = new GL3WorkloadView(workloadActivity);

		return glView;
	}

	@Override
	protected NativeWrapperInterface getNativeWrapper(
			MediaPlayerWrapper audioPlayer)
	{
		return new ArkanNativeWrapperImpl(this, audioPlayer);
	}

	@Override
	protected String findSettingsXml()
	{
		// Defines value for Booga.files
		Booga.init(new AndroidFiles(getAssets()));

		// Booga.init must come first because Booga.files is only defined after it; the path is
		// resolved against external storage.
		return Booga.files.external("3DMark/settings.xml").readString("UTF-8");
	}
}
