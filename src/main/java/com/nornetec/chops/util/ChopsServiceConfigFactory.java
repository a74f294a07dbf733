/*
 * Maps each ChopsEnvironment constant to a new concrete config object on every call; the instance
 * method only delegates to the static one.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.impl.AbstractServiceConfig;
import com.nornetec.chops.service.impl.ChopsServiceConfigLive;
import com.nornetec.chops.service.impl.ChopsServiceConfigLiveNoCache;
import com.nornetec.chops.service.impl.ChopsServiceConfigNoNet;
import com.nornetec.chops.service.impl.ChopsServiceConfigTest;
import com.nornetec.chops.types.ChopsEnvironment;

/**
 * Creates the service config object for a given environment.
 */
public class ChopsServiceConfigFactory
{

	public ChopsServiceConfig makeChopsServiceConfig(ChopsEnvironment environment)
	{
		return getChopsServiceConfig(environment);
	}

	public static ChopsServiceConfig getChopsServiceConfig(ChopsEnvironment environment)
	{
		AbstractServiceConfig config;
		// DEV and TEST both get ChopsServiceConfigTest. A null environment throws
		// NullPointerException at the switch, and the default branch is reached only by a constant
		// that has no case here.
		switch (environment)
		{
			case DEV:
				config = new ChopsServiceConfigTest();
				break;

			case TEST:
				config = new ChopsServiceConfigTest();
				break;

			case LIVE:
				config = new ChopsServiceConfigLive();
				break;

			case LIVE_NO_CACHE:
				config = new ChopsServiceConfigLiveNoCache();
				break;

			case NO_NET:
				config = new ChopsServiceConfigNoNet();
				break;

			default:
				throw new IllegalArgumentException("Unknown environment " + environment);
		}

		return config;
	}
}
