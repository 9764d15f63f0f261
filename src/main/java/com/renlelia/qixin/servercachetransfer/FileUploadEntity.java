/*
 * Sends a file as an HTTP request body in reads of 131072 bytes. After each write it reports
 * progress to a loopj response handler, as the bytes sent so far against the file length taken at
 * construction.
 */
package com.renlelia.qixin.servercachetransfer;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class FileUploadEntity extends FileEntity {
	private long totalBytes;
	/**
	 * Adds up across calls to writeTo and is never reset.
	 */
	private long sentBytes;
	private ResponseHandlerInterface progressHandler;

	public FileUploadEntity(File file, String contentType,
			ResponseHandlerInterface progressHandler) {
		super(file, contentType);
		this.totalBytes = file.length();
		this.progressHandler = progressHandler;
	}

	public void writeTo(OutputStream out) {
		try {
			if (out == null) {
				throw new IllegalArgumentException(
						"Output stream may not be null");
			}
			FileInputStream in = new FileInputStream(file);
			try {
			byte[] tmp = new byte[131072];

			int bytes = 0;
			while ((bytes = in.read(tmp)) != -1) {
				out.write(tmp, 0, bytes);
				this.updateProgress(bytes);
			}
			out.flush();
			} finally {
				in.close();
			}
		} catch (Throwable throwable) {
			// rethrow lets a checked IOException leave writeTo unchanged, even though this
			// override declares none.
			throw rethrow(throwable);
		}
	}

	// 不声明受检异常直接抛出原异常
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		throw (T) throwable;
	}

	private void updateProgress(long bytesAdded) {
		this.sentBytes += bytesAdded;
		this.progressHandler.sendProgressMessage(this.sentBytes,
				this.totalBytes);
	}	
}
