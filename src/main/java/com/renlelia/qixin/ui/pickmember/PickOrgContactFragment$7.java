package com.renlelia.qixin.ui.pickmember;

import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.threadsupport.core.ResultProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Background work for a department click. value is the department id used as cache key and search
 * key.
 */
class PickOrgContactFragment$7 implements ResultProvider {
    final PickOrgContactFragment fragment;
    final String value;
    final Department department;

    @Override
    public Object load() {
        return resolveDepartmentIds();
    }

    public List<String> resolveDepartmentIds() {
        if (fragment.departmentIdCache.containsKey(value)) {
            // Cache hit, so the tree is not walked again.
            fragment.departmentIds = fragment.departmentIdCache.get(value);
        } else {
            List<String> list = new ArrayList<String>();
            list.add(value);
            fragment.collectChildDepartmentIds(department, list);
            fragment.departmentIdCache.put(value, list);
            fragment.departmentIds = list;
        }
        // departmentIds must be assigned first, because loadContacts reads it for this key.
        fragment.loadContacts(value);
        return fragment.departmentIds;
    }

    PickOrgContactFragment$7(PickOrgContactFragment pickOrgContactFragment, String str, Department department) {
        fragment = pickOrgContactFragment;
        value = str;
        this.department = department;
    }
}
