/*
 * Group session row that extends CallLogItem with a title, rank, level, avatar URL, nickname,
 * remark and signature. Id, text, type, name and subtitle go to the superclass constructor, and
 * every added field has a getter.
 */
package com.renlelia.qixin.model.session.message;

public class GroupSessionItem extends CallLogItem{
	private String title;
	private int rank;
	private int level;
	private String avatarUrl;
	private String nickname;
	private String remark;
	private String signature;

	/**
	 * avatarUrl comes right after type here, ahead of name and subtitle, so positional calls must
	 * follow this order.
	 */
	public GroupSessionItem(long id, String text, int type, String avatarUrl,
                            String name, String subtitle, String title, int rank, int level,
                            String nickname, String remark, String signature) {
		super(id, text, type, name, subtitle);
		this.title = title;
		this.rank = rank;
		this.level = level;
		this.avatarUrl = avatarUrl;
		this.nickname = nickname;
		this.remark = remark;
		this.signature = signature;
	}

    public static GroupSessionItem createGroupSessionItem(long id, String text,String avatarUrl,
                                             String name, String subtitle, String title, int rank, int level,
                                                          String nickname, String remark, String signature){
        // The factory fixes type at 4, while the public constructor lets callers pass any type.
        return new GroupSessionItem(id, text, 4,avatarUrl,name,subtitle,title,rank,level, nickname, remark, signature);
    }

	public String getTitle() {
		return title;
	}

	public int getRank() {
		return rank;
	}

	public int getLevel() {
		return level;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemark() {
		return remark;
	}

	public String getSignature() {
		return signature;
	}
}
