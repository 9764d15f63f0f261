package com.renlelia.qixin.ui;

public class SettingMenuItem extends SettingItem {

	/*
	 * 设置菜单项的类型
	 * 1 单项设置
	 * 2 项内包含开关
	 * 4 项内包含升级提示信息
	 * 8 项内包含文字
	 * 16 退出应用项
	 */
	private int type = 1;
	
	public SettingMenuItem(int type){
		super(type);
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
}
