package com.pelrivex.waktusolatlite;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries a few old org.apache.http classes (SSLSocketFactory among them) that clash
 * with httpclient 4.5's on https; a device has one consistent set, so the sandbox here takes the
 * whole package from httpclient.
 */
public class HttpsTestRunner extends RobolectricTestRunner {

	public HttpsTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
