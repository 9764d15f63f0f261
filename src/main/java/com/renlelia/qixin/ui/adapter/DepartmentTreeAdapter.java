/*
 * Renders Department nodes of a polidea tree view as abs_group_item rows and tracks one selected
 * department by its ID string. The selected node gets main_color text, the selected state and the
 * org_bg_s background; all others get sub_title_color and org_bg_n. A click first records the
 * selection. It then expands or collapses the node through the base class only if the node has
 * children, and finally notifies the OnNodeClickListener if one is set.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.service.Department;
import com.renlelia.xyjt.R;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class DepartmentTreeAdapter extends AbstractTreeViewAdapter<Department> {

  private LayoutInflater inflater = null;
  private OnNodeClickListener listener = null;
  private String selectedId = "";

  public DepartmentTreeAdapter(Context context, TreeStateManager<Department> manager, int numberOfLevels) {
    super(context, manager, numberOfLevels);
    inflater = LayoutInflater.from(context);
  }

  @Override public View getNewChildView(TreeNodeInfo<Department> node) {
    return updateView(inflater.inflate(R.layout.abs_group_item, null), node);
  }

  @Override public View updateView(View view, TreeNodeInfo<Department> node) {
    boolean bselect = node.getId().getID().equals(selectedId) ? true : false;

    final TextView groupName = (TextView) view.findViewById(R.id.group_name);
    String name = node.getId().getName();
    groupName.setTextColor(bselect ? getActivity().getResources().getColor(R.color.main_color) : getActivity().getResources().getColor(R.color.sub_title_color));
    groupName.setSelected(bselect);
    if (TextUtils.isEmpty(name)) {
      groupName.setText("");
    } else {
      groupName.setText(name);
    }
    return view;
  }

  @Override public void handleItemClick(View view, Object id, int position) {
    // The id the tree passes in is the Department object itself, used as the key into the state
    // manager.
    TreeNodeInfo<Department> selectedNode = getManager().getNodeInfo((Department) id);
    selectedId = selectedNode.getId().getID();
    if (selectedNode.isWithChildren()) {
      super.handleItemClick(view, id, position);
    }
    if (listener != null) {
      listener.onNodeClick(view, id, position);
    }
  }

  @Override public long getItemId(int position) {
    // Ids are list positions, so they shift as nodes expand or collapse.
    return position;
  }

  public void setOnNodeClickListener(OnNodeClickListener onNodeClickListener) {
    this.listener = onNodeClickListener;
  }

  /**
   * level is ignored; only the selection picks the drawable.
   */
  private int getBackgroundRes(int level, boolean selected) {
      return selected ? R.drawable.org_bg_s : R.drawable.org_bg_n;
  }

  @Override public Drawable getBackgroundDrawable(TreeNodeInfo<Department> node) {
    boolean bselect = node.getId().getID().equals(selectedId) ? true : false;
    return getActivity().getResources().getDrawable(getBackgroundRes(node.getLevel(), bselect));
  }
}
