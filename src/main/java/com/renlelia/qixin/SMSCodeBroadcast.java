package com.renlelia.qixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ConfigUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSCodeBroadcast extends BroadcastReceiver {

    final static  String tag = SMSCodeBroadcast.class.getSimpleName();

    SmsCodeObserver observer;
    StringCallback listener;
    /**
     * Counts the bodies handed to the handler; only the first non-null one reaches the listener,
     * and later ones are ignored.
     */
    int matchCount = 0;

    Context context;

    public SMSCodeBroadcast(){}

    public SMSCodeBroadcast( Context ctx, StringCallback l){
        listener = l;
        observer = new SmsCodeObserver(this, ctx, new Handler());
        context  = ctx;
        ctx.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        SmsMessage[] messages;

        if (bundle == null) {
            JeLog.d(tag, "bundle is null, maybe program has no permission to read system message");
        } else {
            // Each PDU is one message; at most five are handled, so eight PDUs give a len of 5.
            Object[] pdusData = (Object[]) bundle.get("pdus");
            // 最多只处理5条短信
            int len = pdusData == null ? 0 : (pdusData.length <= 5 ? pdusData.length : 5);
            messages = new SmsMessage[pdusData == null ? 1 : len];
            for (int i = 0; i < len; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdusData[i]);
                String smsHead = ConfigUtils.getConfigValue( context, "sms.signature");
                if ( messages[i].getMessageBody().contains( smsHead )){
                    String smsBody = messages[i].getMessageBody();
                    Message msg = handler.obtainMessage();
                    msg.obj = smsBody;
                    handler.sendMessage(msg);
                }

                JeLog.d( tag , messages[i].getMessageBody() );
            }
        }
    }

    /**
     * Created when the receiver is constructed, so it posts to the Looper of the thread that
     * constructed it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String smsBody = (String) msg.obj;
            matchCount ++;
            if ( matchCount==1 ){
                if ( smsBody!= null ){
                    listener.onResult(extractCode(smsBody));
                    context.getContentResolver().unregisterContentObserver( observer );
                }else{
                    // A null body resets the counter, so a later body can still be delivered.
                    matchCount = 0;
                }
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Returns the first run of exactly four digits, or an empty string if there is none. For
     * example, "ref 123456 code 7890" skips the six-digit run and returns "7890".
     */
    String extractCode(String body){
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(body);
        String result = ""; boolean found = false;

        while(matcher.find()){
            result = matcher.group();
            if ( result.length()==4 ){
                found = true;
                break;
            }
        }

        if (found ==false) result ="";

        return  result;
    }
}
