/*
 * Builds the department tree off the main thread, then installs it in the fragment's tree list.
 * buildTree walks fragment.departmentMap and adds each department, at the depth getDepth reports,
 * to a TreeBuilder over the fragment's treeStateManager. Along the way it records the root and the
 * deepest level. applyAdapter then runs on the main thread: it creates a DepartmentTreeAdapter
 * with that many levels, collapses the tree and calls setupContent.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.os.AsyncTask;

import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.ui.adapter.DepartmentTreeAdapter;

import java.util.Map;

import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeConfigurationException;

class OrgTreeBuildTask extends AsyncTask {
	final ForwardOrgFragment fragment;
	int maxDepth;
	int currentDepth;
	final TreeBuilder<Department> treeBuilder;

	OrgTreeBuildTask(ForwardOrgFragment fragment) {
		super();
		this.maxDepth = -1;
		this.currentDepth = -1;
		this.fragment = fragment;
		this.treeBuilder = new TreeBuilder<Department>(fragment.treeStateManager);
		return;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return this.buildTree();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.applyAdapter(((Void) result));
		return;
	}

	protected Void buildTree(Void ... params) {
		for (Map.Entry entry : this.fragment.departmentMap.entrySet()) {
			try {
				Department department = (Department) entry.getValue();
				this.currentDepth = this.fragment.getDepth(department);
				if (this.currentDepth == 0) {
					this.fragment.rootDepartment = department;
				}
				this.maxDepth = Math.max(this.currentDepth, this.maxDepth);
				// Nodes are added in map iteration order. A node the builder rejects is only
				// logged and skipped, and the loop goes on.
				this.treeBuilder.sequentiallyAddNextNode(department, this.currentDepth);
			} catch (TreeConfigurationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		return;
	}

	protected void applyAdapter(Void result) {
		super.onPostExecute(result);
		// Levels are maxDepth + 1: depths 0 to 2 give 3 levels, while an empty map leaves maxDepth
		// at -1 and gives 0.
		this.fragment.departmentTreeAdapter = new DepartmentTreeAdapter(this.fragment.getActivity(), this.fragment.treeStateManager, (this.maxDepth + 1));
		this.fragment.departmentTreeAdapter.setOnNodeClickListener(this.fragment.nodeClickListener);
		this.fragment.treeViewList.setAdapter(this.fragment.departmentTreeAdapter);
		this.fragment.treeStateManager.collapseChildren(null);
		this.fragment.setupContent();
		return;
	}
}
