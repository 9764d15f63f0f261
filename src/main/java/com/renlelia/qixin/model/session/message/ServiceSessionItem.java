/*
 * Service session row that adds no fields to CallLogItem. Its factory fixes type at 2 and hands
 * id, text, name and subtitle to the constructor.
 */
package com.renlelia.qixin.model.session.message;

public class ServiceSessionItem extends CallLogItem{

	public ServiceSessionItem(long id, String text, int type,
                              String name, String subtitle) {
		super(id, text, type, name, subtitle);
	}
	public static ServiceSessionItem createServiceSessionItem(long id, String text,
			String name, String subtitle, int rank, String remark){
		return new ServiceSessionItem(id, text, 2, name, subtitle);
	}

}
