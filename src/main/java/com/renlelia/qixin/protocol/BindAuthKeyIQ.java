/*
 * Request that binds a new mobile number with an authorization code. Both values are sent as child
 * text of a bindAuthKey element inside jeExtension.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * BindAuthKeyIQ
 */
public class BindAuthKeyIQ extends IQ
{
	private String newMobile;
	private String authCode;
	
	public BindAuthKeyIQ ()
	{
		super();
	} 
	
	/**
	 * The authkey argument is stored as authCode and written in the authCode element.
	 */
	public BindAuthKeyIQ (String newMobile , String authkey)
	{
		this.newMobile = newMobile;
		this.authCode = authkey;
	}
	
    @Override
	public String getChildElementXML()
	{
		StringBuffer strb  = new StringBuffer ();
		strb.append ( "<jeExtension xmlns=\"je:eim:org\">" );
		strb.append ( "<bindAuthKey>" );
		// Values are appended as they are, in the fixed order newMobile and then authCode.
		strb.append ( "<newMobile>" ).append (this.newMobile ).append ("</newMobile>");
		strb.append ( "<authCode>" ).append(this.authCode).append ("</authCode>");
		strb.append ( "</bindAuthKey>" );
		strb.append ( "</jeExtension>" );
		return strb.toString ();
	}
	
}
