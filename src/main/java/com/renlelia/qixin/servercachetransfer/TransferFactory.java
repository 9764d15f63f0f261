/*
 * Creates a new TransferHandler either from an integer transfer method code or by reflection from
 * a class name, and returns null when neither produces one.
 */
package com.renlelia.qixin.servercachetransfer;

public class TransferFactory {
	
	
	
	/**
	 * Codes 11 and 55 both yield an HTTP upload. Any unlisted code returns null, so callers must
	 * check.
	 */
	public static TransferHandler createTransfer(int transferMethod) {
		
		TransferHandler handler=null;
		switch (transferMethod) {
		case 11:
		case 55:
			handler = new HttpUploadTransfer();
			break;
		case 22:
			handler = new JeVfsUploadTask();
			break;
		case 33:
			handler = new ConferenceUploadTask();
			break;
		case 44:
			handler = new ClassNameTransfer();
			break;
		default:
			break;	
		}
		
		return handler;
	}
	
	/**
	 * Needs an accessible no-argument constructor. Lookup and instantiation failures are printed
	 * and give null, while a class that is not a TransferHandler throws ClassCastException.
	 */
	public static TransferHandler createTransferByClassName(String clsName) {
		TransferHandler handler= null;
		try {
			Class clazz = Class.forName(clsName);
			handler = (TransferHandler)clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return  handler;
	}
	
	
	

}
