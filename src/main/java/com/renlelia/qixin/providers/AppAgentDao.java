/*
 * Maps AppAgent objects to and from rows of the apps table through the content resolver at
 * AppsContract.CONTENT_URI, naming columns by string literals shared between insert and the
 * readers. Single-column lookups take the first row whose agentid matches and fall back to a
 * default when there is none. replaceAll empties the table and then inserts each agent in turn.
 * Boolean flags travel as 1 or 0 and are read back by comparing with 1.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renlelia.qixin.service.AppAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业应用（apps 表），agentid 即应用的 jid。
 */
public class AppAgentDao {

    /**
     * Shared instance created lazily by getInstance; the constructor stays public, so callers may
     * also make separate instances.
     */
    private static AppAgentDao instance;
    private Context context;

    public AppAgentDao(Context context) {
        this.context = context;
    }

    public static AppAgentDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AppAgentDao.class) {
                if (instance == null) {
                    // Only the first caller's application context is kept, so no Activity is held,
                    // and later calls ignore their context argument.
                    instance = new AppAgentDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 全部应用，按 sort 排序。
     */
    public List<AppAgent> getAllAgents() {
        List<AppAgent> agents = new ArrayList<AppAgent>();
        // A null projection returns every column, so each field is read by column name rather than
        // by position.
        Cursor cursor = context.getContentResolver().query(AppsContract.CONTENT_URI, null, null,
                null, "sort ASC");
        // With no cursor the caller gets an empty list rather than null.
        if (cursor == null) {
            return agents;
        }
        while (cursor.moveToNext()) {
            AppAgent agent = new AppAgent(cursor.getString(cursor.getColumnIndex("agentid")));
            agent.setTid(cursor.getString(cursor.getColumnIndex("tid")));
            agent.setName(cursor.getString(cursor.getColumnIndex("name")));
            agent.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
            agent.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            agent.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            agent.setModifyDate(cursor.getString(cursor.getColumnIndex("modification")));
            agent.setClientType(cursor.getInt(cursor.getColumnIndex("client_type")));
            // Any stored value other than 1, such as 0 or 2, reads as false.
            agent.setIsNotify(cursor.getInt(cursor.getColumnIndex("is_notify")) == 1);
            agent.setMsgCount(cursor.getString(cursor.getColumnIndex("msg_count")));
            agent.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")) == 1);
            agent.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            agent.setColor(cursor.getString(cursor.getColumnIndex("color")));
            agent.setShowMode(cursor.getInt(cursor.getColumnIndex("showmode")));
            agents.add(agent);
        }
        cursor.close();
        return agents;
    }

    public String getAgentIcon(String agentId) {
        return getString(agentId, "icon");
    }

    public String getAgentName(String agentId) {
        return getString(agentId, "name");
    }

    public String getAgentColor(String agentId) {
        return getString(agentId, "color");
    }

    /**
     * 没有该应用时为 AppAgent.SHOWMODE_INNER。
     */
    public int getShowMode(String agentId) {
        int showMode = AppAgent.SHOWMODE_INNER;
        Cursor cursor = context.getContentResolver().query(AppsContract.CONTENT_URI,
                new String[] { "showmode" }, "agentid=?", new String[] { agentId }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If several rows share the agentid, the first one returned decides the mode.
                showMode = cursor.getInt(0);
            }
            cursor.close();
        }
        return showMode;
    }

    /**
     * 以服务器的列表替换全部应用。
     */
    public void replaceAll(List<AppAgent> agents) {
        // Every row is removed first, so an empty list leaves the table empty, and readers
        // querying mid-loop see only the agents inserted so far.
        context.getContentResolver().delete(AppsContract.CONTENT_URI, null, null);
        for (AppAgent agent : agents) {
            insert(agent);
        }
    }

    /**
     * 新增或更新一个应用（agentid 相同则替换）。
     */
    public void insert(AppAgent agent) {
        ContentValues values = new ContentValues();
        values.put("agentid", agent.getAppId());
        // A null tid is stored as "0", so deleteByTid("0") also removes agents that came without a
        // tid.
        values.put("tid", agent.getTid() == null ? "0" : agent.getTid());
        values.put("name", agent.getName());
        values.put("desc", agent.getDesc());
        values.put("icon", agent.getIcon());
        values.put("url", agent.getUrl());
        values.put("modification", agent.getModifyDate());
        values.put("client_type", agent.getClientType());
        // Stored as 1 or 0 to match the == 1 checks in getAllAgents.
        values.put("is_notify", agent.isNotify() ? 1 : 0);
        values.put("msg_count", agent.getMsgCount());
        values.put("is_new", agent.isNew() ? 1 : 0);
        values.put("sort", agent.getSort());
        values.put("color", agent.getColor());
        values.put("showmode", agent.getShowMode());
        context.getContentResolver().insert(AppsContract.CONTENT_URI, values);
    }

    public void deleteByAgentId(String agentId) {
        context.getContentResolver().delete(AppsContract.CONTENT_URI, "agentid=?", new String[] { agentId });
    }

    public void deleteByTid(String tid) {
        context.getContentResolver().delete(AppsContract.CONTENT_URI, "tid=?", new String[] { tid });
    }

    /**
     * 没有该应用时为 ""。
     */
    private String getString(String agentId, String column) {
        // Returned when no row matches or the column holds null.
        String value = "";
        Cursor cursor = context.getContentResolver().query(AppsContract.CONTENT_URI,
                new String[] { column }, "agentid=?", new String[] { agentId }, null);
        if (cursor != null) {
            // Checking for null keeps a null column from replacing the "" default.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }
}
