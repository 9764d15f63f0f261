/*
 * Reads and changes the department table behind DepartmentContract through the content resolver.
 * Departments form a tree through parentID, and a root department has an empty parentID.
 * getChildIds and getAllDescendantIds walk this tree one level per query.
 * updateRootDepartmentNames runs raw SQL on the helper database and copies tenant names from the
 * tenements table onto root departments. A lazily built shared instance holds the application
 * context.
 */
package com.renlelia.qixin.providers;

import android.content.Context;
import android.database.Cursor;

import com.renlelia.qixin.service.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 部门信息操作接口实现
 *
 */
public class DepartmentDao {
    /**
     * Simple class name, kept for logging.
     */
    private static final String tag = DepartmentDao.class.getSimpleName();
    private Context context;
    private static DepartmentDao instance;

    private DepartmentDao(Context context) {
        this.context = context;
    }


    /**
     * 获取联系人部门信息
     * @param context   上下文
     * @return  部门单例实例
     */
    public static DepartmentDao getInstance(Context context) {
        // Double-checked locking keeps one instance built on the application context.
        if (instance == null) {
            synchronized (DepartmentDao.class) {
                if (instance == null) {
                    instance = new DepartmentDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 根据组织ID 获取部门信息
     * @param tenantId 组织id
     * @return 部门列表有序集合
     */
    public HashMap<String, Department> getDepartments(String tenantId) {
        // A LinkedHashMap keeps the departments in the sortnum order of the query, which a plain
        // HashMap would lose. The declared return type hides this, so callers who rely on the
        // order depend on this choice.
        HashMap<String, Department> departments = new LinkedHashMap<String, Department>();

        Cursor cursor = this.context.getContentResolver().query(DepartmentContract.CONTENT_URI,
                null, "tid = ?", new String[]{tenantId}, "sortnum");


        if (cursor != null) {
            // Column positions are looked up once, outside the row loop.
            int idIdx = cursor.getColumnIndex("id");
            int tidIdx = cursor.getColumnIndex("tid");
            int parentIDIdx = cursor.getColumnIndex("parentID");
            int nameIdx = cursor.getColumnIndex("name");
            int versionIdx = cursor.getColumnIndex("version");
            int countIdx = cursor.getColumnIndex("count");
            int sortNumIdx = cursor.getColumnIndex("sortnum");


            while (cursor.moveToNext()) {
                String id = cursor.getString(idIdx);
                Department department = new Department(id);
                department.setTid(cursor.getString(tidIdx));
                department.setParentID(cursor.getString(parentIDIdx));

                department.setName(cursor.getString(nameIdx));
                department.setVersion(cursor.getString(versionIdx));
                department.setCount(cursor.getInt(countIdx));

                department.setSortnum(cursor.getInt(sortNumIdx));

                // A duplicate id replaces the earlier entry but keeps that entry's place in the
                // order.
                departments.put(id, department);
            }
            cursor.close();
        }


        return departments;

    }

    /**
     * 获取部门数目
     *
     * @return 部门数目
     */
    public int countDepartments() {
        int counts = 0;

        // Counts every department of all tenants; only the id column is fetched.
        Cursor cursor = this.context.getContentResolver().query(DepartmentContract.CONTENT_URI, new String[]{"id"}, null, null, null);

        counts = cursor.getCount();
        cursor.close();
        return counts;

    }

    /**
     * 根据组织ID删除部门信息
     *
     * @param tenantId  组织id
     */
    public void deleteDepartmentsByTenant(String tenantId) {
        this.context.getContentResolver().delete(DepartmentContract.CONTENT_URI, "tid=?", new String[]{tenantId});
    }

    /**
     * 根据父部门 ID 获取子部门 ID
     * @param parentId 父部门 ID
     * @return 子部门 ID 列表
     */
    public List<String> getChildIds(String parentId) {
        List<String> childIds = new ArrayList<>();

        Cursor cursor = this.context.getContentResolver()
                .query(DepartmentContract.CONTENT_URI, new String[]{"id"},
                        "parentID = ?", new String[]{parentId}, "sortnum ASC");

        while (cursor.moveToNext()) {
            childIds.add(cursor.getString(0));
        }

        cursor.close();
        return childIds;
    }

    /**
     * 根据部门 ID 获取该部门及其所有下级部门的 ID
     * @param departmentId 部门 ID
     * @return 部门 ID 列表
     */
    public List<String> getAllDescendantIds(String departmentId) {
        List<String> allChilds = new ArrayList<String>();
        allChilds.add(departmentId);
        // Depth-first and pre-order: each id comes before its subtree, and children come in
        // sortnum order. Example: A with children B and C, and D under B, gives [A, B, D, C]. The
        // recursion relies on parentID links forming a tree.
        for (String childId : getChildIds(departmentId)) {
            allChilds.addAll(getAllDescendantIds(childId));
        }

        return allChilds;
    }

    /**
     * 获取部门版本信息
     *
     * @return  版本列表
     */
    public HashMap<String, String> getDepartmentVersions() {
        // Maps each department id to its version text, across all tenants.
        HashMap<String, String> versions = new HashMap<String, String>();

        Cursor cursor = this.context.getContentResolver().query(DepartmentContract.CONTENT_URI,
                new String[]{"id", "version"}, null, null, null);

        int idIdx = cursor.getColumnIndex("id");
        int versionIdx = cursor.getColumnIndex("version");

        while (cursor.moveToNext()) {
            versions.put(cursor.getString(idIdx), cursor.getString(versionIdx));
        }

        cursor.close();
        return versions;
    }


    /**
     * 根据组织ID获取根部门的 ID
     * @param tenantId 组织id
     * @return 根部门ID
     */
    public String getRootDepartmentId(String tenantId) {

        String rootId = "";
        String[] columns = {"id"};
        // A root is a department of this tenant whose parentID is empty.
        String selectionClause = "parentID = '' and tid = ?";
        String[] selectionArgs = {tenantId};

        Cursor cursor = this.context.getContentResolver().query(DepartmentContract.CONTENT_URI,
                columns, selectionClause, selectionArgs, null);

        // Only the first root found is returned. The result is "" when the tenant has none.
        if (cursor.moveToFirst()) {
            rootId = cursor.getString(0);
        }

        cursor.close();

        return rootId;
    }

    /**
     * 用组织名称更新各根部门的名称。
     */
    public void updateRootDepartmentNames() {
        String updateSql = "UPDATE department" +
                " SET name = (" +
                "SELECT t1.name FROM tenements t1 " +
                "WHERE department.tid = t1.tid" +
                " AND department.parentID = '' " +
                ") " + "WHERE EXISTS (" +
                "SELECT t2.name FROM tenements t2 " +
                "WHERE department.tid = t2.tid" +
                " AND department.parentID = '' " +
                ");";

        UserDataProvider.getHelperInstance(context).openWritableDatabase().execSQL(updateSql);
    }

    /**
     * 根据 ids 进行删除操作。
     * @param ids 部门id列表
     */
    public void deleteDepartments(List<String> ids){
        // A null or empty list does nothing, which also avoids building an invalid "id in ()"
        // clause.
        if(null != ids && !ids.isEmpty()){
            StringBuffer sb = new StringBuffer();
            sb.append("id").append(" in (");
            for (String s : ids) {
                // 转义单引号，防止拼接出错误的SQL
                sb.append("'").append(String.valueOf(s).replace("'", "''")).append("',");
            }
            // Drops the comma left after the last quoted id.
            sb.deleteCharAt(sb.lastIndexOf(","));
            sb.append(")");
            this.context.getContentResolver().delete(DepartmentContract.CONTENT_URI, sb.toString(), null);
        }
    }
}
