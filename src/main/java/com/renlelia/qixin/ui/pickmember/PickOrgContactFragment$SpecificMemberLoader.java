package com.renlelia.qixin.ui.pickmember;

import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.service.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Same cached id collection as a department click. The department, departmentId and fragment
 * fields must be set before loading.
 */
public class PickOrgContactFragment$SpecificMemberLoader extends BaseRawLoader {

    Department department;
    String departmentId;
    PickOrgContactFragment fragment;

    protected void onMembersLoaded(List<String> results) {
    }

    @Override
    protected void releaseResult(Object obj) {
        onMembersLoaded((List<String>) obj);
    }

    @Override
    public Object loadInBackground() {
        return loadSpecificMembers();
    }

    public List<String> loadSpecificMembers() {
        HashMap<String, List<String>> cache = fragment.departmentIdCache;
        String id = departmentId;
        // Cache hit, so the tree is not walked again.
        if (cache.containsKey(id)) {
            fragment.departmentIds = cache.get(id);
        } else {
            List<String> list = new ArrayList<String>();
            list.add(id);
            fragment.collectChildDepartmentIds(department, list);
            cache.put(id, list);
            fragment.departmentIds = list;
        }
        // departmentIds must be set first, because loadContacts reads it for this id.
        fragment.loadContacts(id);
        return fragment.departmentIds;
    }

    /**
     * Passes a null context and null watch uris to the base loader.
     */
    protected PickOrgContactFragment$SpecificMemberLoader() {
        super(null, null);
    }
}
