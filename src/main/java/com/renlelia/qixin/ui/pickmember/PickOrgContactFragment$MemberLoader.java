package com.renlelia.qixin.ui.pickmember;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.service.Vcard;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeConfigurationException;
import pl.polidea.treeview.TreeStateManager;

/**
 * Builds the department tree into the fragment's state manager, then loads the root department's
 * contacts in the background.
 */
public class PickOrgContactFragment$MemberLoader extends BaseRawLoader {

    int currentDepth;
    int maxDepth;
    Map<String, Department> departmentMap;
    PickOrgContactFragment fragment;
    Department rootDepartment;
    final TreeBuilder<Department> treeBuilder;

    protected void onMembersLoaded(List<Vcard> results) {
    }

    @Override
    protected void releaseResult(Object obj) {
        // Hands the result to onMembersLoaded, which does nothing here.
        onMembersLoaded((List<Vcard>) obj);
    }

    @Override
    public Object loadInBackground() {
        return loadDepartmentMembers();
    }

    public PickOrgContactFragment$MemberLoader(@NonNull Context context, @NonNull Uri watchUris[],
            PickOrgContactFragment fragment, TreeStateManager<Department> stateManager, Map<String, Department> departmentList,
            Department rootDepartment) {
        super(context, watchUris);
        // -1 means no department seen yet. With an empty map maxDepth stays -1, giving a 0-level
        // adapter.
        maxDepth = -1;
        currentDepth = -1;
        this.fragment = fragment;
        treeBuilder = new TreeBuilder<>(stateManager);
        departmentMap = departmentList;
        this.rootDepartment = rootDepartment;
    }

    public List<Vcard> loadDepartmentMembers() {
        for (Iterator<Map.Entry<String, Department>> iterator = departmentMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Department> entry = iterator.next();
            try {
                Department department = entry.getValue();
                // The level comes from parent links in the fragment's departmentMap.
                this.currentDepth = fragment.getDepartmentLevel(department);
                if (this.currentDepth == 0) {
                    // With several level-0 departments, the last one iterated is kept.
                    this.rootDepartment = department;
                }
                this.maxDepth = Math.max(this.currentDepth, this.maxDepth);
                this.treeBuilder.sequentiallyAddNextNode(department, this.currentDepth);
            } catch (TreeConfigurationException e) {
                e.printStackTrace();
            }
        }

        // Returns the fragment's own shared list, which later loads clear and refill.
        fragment.loadContacts("default");
        return fragment.contacts;
    }

}
