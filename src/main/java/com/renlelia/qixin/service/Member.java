/*
 * A plain holder of a group member's name and JID, plus two public flags for showing the
 * add/remove and delete buttons. The JID-only constructor leaves the name null.
 */
package com.renlelia.qixin.service;

public class Member {
	private String mName;// 用户名
	private String mJid;// 用户的jid
	public boolean isShowBtn = false;// 显示增减按钮
	public boolean isShowDelBtn = false;// 显示删除按钮

	// 构造函数
	public Member() {
	}

	// 构造函数
	public Member(String name, String jid) {
		this.mName = name;
		this.mJid = jid;
	}

	// 构造函数,用于创建群时只有用户jid时
	public Member(String jid) {
		this.mJid = jid;
	}

	// 获取用户名
	public String getName() {
		return mName;
	}

	// 设置用户名
	public void setName(String name) {
		this.mName = name;
	}

	// 获取用户的jid
	public String getJid() {
		return mJid;
	}

	// 设置用户的jid
	public void setJid(String jid) {
		this.mJid = jid;
	}
}
