/*
 * Describes what went wrong in a download through an MD5 flag, a runtime flag and an HTTP status
 * code, whose defaults mean no error. The constructor and fields are package-private, so code
 * outside the package obtains instances through Builder or its static factories, each of which
 * sets a single fault.
 */
package com.fenlerix.library.common.model.download.result;

import java.io.Serializable;

public class DownloadErrorModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	boolean md5Error = false;
	boolean runtimeError = false;
	/**
	 * 200 is the only code that counts as no error: any other value, even 204, makes noError
	 * false.
	 */
	int httpErrorCode = 200;
	DownloadErrorModel() { }
	public boolean noError() {
		return (httpErrorCode == 200) && !md5Error && !runtimeError;
	}
	public boolean isMd5Error() {
		return md5Error;
	}
	public int getHttpErrorCode() {
		return httpErrorCode;
	}

	/**
	 * Builder for download error models
	 *
	 */
	public static class Builder {
		
		private DownloadErrorModel instance = new DownloadErrorModel();
		
		public Builder setMd5Error( boolean md5Error ) {
			instance.md5Error = md5Error;
			return this;
		}
		
		public Builder setRuntimeError( boolean runtimeError ) {
			instance.runtimeError = runtimeError;
			return this;
		}
		
		public Builder setHttpErrorCode( int httpErrorCode ) {
			instance.httpErrorCode = httpErrorCode;
			return this;
		}
		
		public DownloadErrorModel build() {
			// Copies the builder's current values into a fresh model, so one builder can produce
			// several models and later setter calls do not alter models already built.
			DownloadErrorModel model = new DownloadErrorModel();
			model.md5Error = instance.md5Error;
			model.runtimeError = instance.runtimeError;
			model.httpErrorCode = instance.httpErrorCode;
			return model;
		}

		public static DownloadErrorModel getMD5Error() {
			DownloadErrorModel model = new DownloadErrorModel();
			model.md5Error = true;
			return model;
		}

		/**
		 * getHTTPError(200) returns a model whose noError is true.
		 */
		public static DownloadErrorModel getHTTPError(int httpErrorCode) {
			DownloadErrorModel model = new DownloadErrorModel();
			model.httpErrorCode = httpErrorCode;
			return model;
		}

		public static DownloadErrorModel getRuntimeError() {
			DownloadErrorModel model = new DownloadErrorModel();
			model.runtimeError = true;
			return model;
		}
	}
}
