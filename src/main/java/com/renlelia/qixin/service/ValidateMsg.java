/*
 * Carries a validation request between processes as a Parcelable on top of BaseMessage. It holds
 * the request id, body, name, operator, kind, state and direction. Both constructors, the parcel
 * constructor and setValidateId keep bid equal to validateId, so the request id also serves as the
 * base message id.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlelia.qixin.utils.UserCacheManager;

import java.util.Date;

public class ValidateMsg extends BaseMessage implements Parcelable {
	/**
	 * Values for the inherited direction field.
	 */
	public static final int RECIVE = 1;
	public static final int SEND = 0;

	/**
	 * Read flags; UNREAD shares 0 with SEND and READED shares 1 with RECIVE, so the field a value
	 * is compared against decides its meaning.
	 */
	public static final int UNREAD = 0;
	public static final int READED = 1;

	/**
	 * Values for validateState.
	 */
	public static final int VALIDATE_DELETE = 6;
	public static final int VALIDATE_CANCELED = 7;

	public static final int VALIDATE_ACCEPT = 2;
	public static final int VALIDATE_REFUSE = 3;
	public static final int VALIDATE_REFUSED = 4;
	public static final int VALIDATE_WAIT = 5;
	/**
	 * VALIDATE_APPLY is a state, while VALIDATE_ORG, VALIDATE_FRIEND, VALIDATE_DEFAULT and
	 * VALIDATE_UNKNOW match the kinds noted on validateType.
	 */
	public static final int VALIDATE_APPLY = 1;
	public static final int VALIDATE_FRIEND = 0;
	public static final int VALIDATE_ORG = 1;
	public static final int VALIDATE_DEFAULT = 0;
	public static final int VALIDATE_UNKNOW = -1;

	/**
	 * Prefix of generated ids, giving "validate_" followed by the value from
	 * UserCacheManager.createUniqueId.
	 */
	public static String VALIDATE_MSG = "validate_";

	private String validateId;
	private String body;
	/**
	 * Starts empty rather than null, so reads before a set return "".
	 */
	private String name = "";
	private String operatorJid = "";
	private int validateType; // 1->Organization 0->FRIEND
	private int validateState;

	public ValidateMsg() {
		bid = VALIDATE_MSG + UserCacheManager.createUniqueId();
		validateId = bid;
	}

	/**
	 * A null or empty id gets a generated one, the same as the no-argument constructor.
	 */
	public ValidateMsg(String validateId) {
		if (TextUtils.isEmpty(validateId)) {
			bid = VALIDATE_MSG + UserCacheManager.createUniqueId();
			this.validateId = bid;
		} else {
			bid = validateId;
			this.validateId = validateId;
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. validateId is also copied into
	 * bid, since bid itself is not written.
	 */
	private ValidateMsg(Parcel in) {
		this.validateId = in.readString();
		this.bid = this.validateId;
		this.participant = in.readString();
		this.body = in.readString();
		this.name = in.readString();
		Date d = (Date) in.readSerializable();
		this.timeStamp = d;
		this.validateState = in.readInt();
		this.validateType = in.readInt();
		this.operatorJid = in.readString();
		this.direction = in.readInt();
	}

	public static final Parcelable.Creator<ValidateMsg> CREATOR = new Parcelable.Creator<ValidateMsg>() {
		public ValidateMsg createFromParcel(Parcel in) {
			return new ValidateMsg(in);
		}

		public ValidateMsg[] newArray(int size) {
			return new ValidateMsg[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.validateId);
		out.writeString(this.participant);
		out.writeString(this.body);
		out.writeString(this.name);
		// Written with writeSerializable, so a null time stamp crosses the parcel as null.
		out.writeSerializable(timeStamp);
		out.writeInt(validateState);
		out.writeInt(validateType);
		out.writeString(operatorJid);
		out.writeInt(direction);
	}

	/**
	 * Clears only the time stamp; every other field keeps its value.
	 */
	public void empty() {
		this.timeStamp = null;
	}

	/**
	 * @return the validateId
	 */
	public String getValidateId() {
		return validateId;
	}

	/**
	 * @param validateId
	 *            the validateId to set
	 */
	public void setValidateId(String validateId) {
		// Updates bid too, keeping the base id and the request id the same.
		this.bid = validateId;
		this.validateId = validateId;
	}

	/**
	 * @return the participant
	 */
	@Override
	public String getParticipant() {
		return participant;
	}

	/**
	 * @param participant
	 *            the participant to set
	 */
	@Override
	public void setParticipant(String participant) {
		this.participant = participant;
	}

	/**
	 * @return the timeStamp
	 */
	@Override
	public Date getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	@Override
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the direction
	 */
	@Override
	public int getDirection() {
		return direction;
	}

	/**
	 * @param direction
	 *            the direction to set
	 */
	@Override
	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getValidateState() {
		return validateState;
	}

	public void setValidateState(int validateState) {
		this.validateState = validateState;
	}

	public int getValidateType() {
		return validateType;
	}

	public void setValidateType(int validateType) {
		this.validateType = validateType;
	}

	/**
	 * @return the operatorJid
	 */
	public String getOperatorJid() {
		return operatorJid;
	}

	/**
	 * @param operatorJid
	 *            the operatorJid to set
	 */
	public void setOperatorJid(String operatorJid) {
		this.operatorJid = operatorJid;
	}

}
