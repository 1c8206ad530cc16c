/*
 * Shows the app's menu as a two-level expandable list, built from the total menu list that
 * MenuDBHelper returns when the view is created. The inner adapter maps each TotalMenuVO to one
 * group row, from its parent MenuVO, and one child row per entry in its child menu list. Group and
 * child clicks on the menu cell pass a menu id to MenuEvent.menuBtnClick. Expanding a group
 * collapses the group expanded before it, so the fragment and adapter share the list view and the
 * last expanded position. The list's scroll and expansion state is saved on pause and restored on
 * resume.
 */
package eco.app.courtlib.v2.common.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.mymenu.vo.MenuVO;
import eco.app.courtlib.v2.mymenu.vo.TotalMenuVO;

import java.util.ArrayList;

import org.json.JSONArray;

public class MenuListFragment extends Fragment {

	private ExpandableListView menuListView = null;

	private ArrayList<TotalMenuVO> menuList;

	private MenuDBHelper menuDBHelper = null;

	private Context context;
	
	/**
	 * List view state taken in onPause; it stays null until the first pause, so the first resume
	 * restores nothing.
	 */
	private Parcelable state;

	// for last expanded node
	private int lastExpandedPosition = -1;
	
	JSONArray menuArray;
	
	@Override
	public void onPause() {
		super.onPause();
		
		// menuListView is set in onCreateView, which runs before the fragment can pause.
		state = menuListView.onSaveInstanceState();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		if(state != null) {
			menuListView.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Also assigns the context field; the application context is used so the helper does not
		// hold onto the activity.
		menuDBHelper = MenuDBHelper.getInstance(context = this.getActivity().getApplicationContext());

		View view = inflater.inflate(R.layout.fragment_menu_list, container, false);
		// The list is read once per view creation, so menu changes appear only when the view is
		// rebuilt.
		menuList = menuDBHelper.getTotalMenuList();

		this.menuListView = (ExpandableListView) view.findViewById(R.id.menuListView);

		CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(this.getActivity().getApplicationContext(), menuList);

		this.menuListView.setAdapter(adapter);

		this.menuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

				// Returning false below leaves the default expand or collapse to the list view, so
				// a group click both expands it and fires the menu event.
				if(view.getId() == R.id.menuCell) {
					// The id comes from the backing list by position rather than from the view's
					// tag.
					String groupName = menuList.get(groupPosition).getParentMenu().getMenuId();
					MenuEvent.menuBtnClick(groupName, getActivity());
				}
				
				return false;

			}
		});
		
		this.menuListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View viewClicked, int groupPosition,
					int childPosition, long id) {

				if(viewClicked.getId() == R.id.menuCell) {
					// The child's menu id is read from the tag that getChildView sets each time it
					// binds the row.
					String groupName = (String) viewClicked.getTag(R.string.menuId);
					MenuEvent.menuBtnClick(groupName, getActivity());
				}
				return false;
			}
		});
		
		return view;

	}
	
	/**
	 * Sets the list's height to the total height of all rows. The group argument is the group
	 * being toggled, and its expanded state is counted as the opposite of its current state.
	 * Example: four groups, group 1 expanded with 3 children, group 2 collapsed with 2 children,
	 * called with group 2 and a non-null parentView: 4×50 + 3×50 + 2×50 = 450dp, then converted to
	 * pixels, plus four divider heights.
	 */
	public static void setExpandableListViewHeight(ExpandableListView listView, View parentView, int group, Context cont)  {
	      
	      ExpandableListAdapter expandableListAdapter = listView.getExpandableListAdapter();
	      if (expandableListAdapter == null)
	           return;
	 
	      int totalHeight = 0;
	      // Used as both the width in layout params and the width measure spec.
	      int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	 
	      View groupView = null;
	      for (int i = 0; i < expandableListAdapter.getGroupCount(); i++)  {
	           groupView = expandableListAdapter.getGroupView(i, false, groupView, listView);
	           if (i == 0){
	                // Only the first group view gets layout params; it is passed back in as
	                // convertView for later groups.
	                groupView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	           }
	          
	           //Group Item 의 높이 전체 값에 더하기 (고정 50dp)
	           groupView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	          
	           // The height added is a fixed 50dp per row whatever the measured size.
	           totalHeight += 50;
	          
	          
	           // 상위 View 가 있을 경우에만 펼쳐진 그룹의 하위 항목 높이 포함
	           if (((listView.isGroupExpanded(i) && i != group) || (!listView.isGroupExpanded(i) && i == group)) && parentView != null){
	                View childView = null;
	                for (int j = 0; j < expandableListAdapter.getChildrenCount(i); j++){
	                	childView = expandableListAdapter.getChildView(i, j, false, childView, listView);
	                    childView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, 0));
	                    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	                    
	                    totalHeight += 50;
	                }
	           }  
	      }
	 
	      ViewGroup.LayoutParams params = listView.getLayoutParams();
	      // The dp total becomes pixels, and one divider per group is added; child dividers are
	      // not counted.
	      params.height = AppUtility.dp2px(totalHeight, cont) + (listView.getDividerHeight() * (expandableListAdapter.getGroupCount()));
	      // Set listView parameter
	      listView.setLayoutParams(params);
	      listView.requestLayout();
	}
	
	
	/*
	* Custom Expandable ListView Adapter
	*/
	private class CustomExpandableListAdapter extends BaseExpandableListAdapter {

		private ArrayList<TotalMenuVO> menuListArray = null;
	
		public CustomExpandableListAdapter(Context context, ArrayList<TotalMenuVO> menuList) {
			
			this.menuListArray = menuList;
			
		}

		@Override
		public int getGroupCount() {
			return this.menuListArray.size();
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			// A TotalMenuVO whose child list is empty gives a group with no children and no
			// indicator.
			return this.menuListArray.get(groupPosition).getChildMenu().size();
		}
		
		@Override
		public MenuVO getChild(int groupPosition, int childPosition) {
			return this.menuListArray.get(groupPosition).getChildMenu().get(childPosition);
		}
	
		@Override
		public MenuVO getGroup(int groupPosition) {
			return this.menuListArray.get(groupPosition).getParentMenu();
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, and hasStableIds returns false, so ids change if the list is
			// reordered.
			return groupPosition;
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		class ViewHolder {
			public TextView groupText;
			public ImageView indicator;
			public LinearLayout parentLayout;
			public ImageView menuIconImage;
		}
		
		class ChildViewHolder {
			public TextView childText;
			public RelativeLayout parentLayout;
		}
		
		@Override
		public void onGroupExpanded(int groupPosition) {			
			//다른 그룹이 열려있다면 선택된 그룹만 남기고 다 닫기 로직
			if( lastExpandedPosition != -1 && groupPosition != lastExpandedPosition){
                menuListView.collapseGroup(lastExpandedPosition);
			}
			
			lastExpandedPosition = groupPosition;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			
			if(convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.menu_item_layout, parent, false);
				
				viewHolder.groupText = (TextView) convertView.findViewById(R.id.menuTitle);
				viewHolder.parentLayout = (LinearLayout) convertView;
				// The group's menu id is tagged only when the row is first inflated.
				viewHolder.parentLayout.setTag(R.string.menuId, this.getGroup(groupPosition).getMenuId());
				viewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
				viewHolder.menuIconImage = (ImageView) convertView.findViewById(R.id.menuIcon);
				
				convertView.setTag(viewHolder);
				
			} else {
				
				viewHolder = (ViewHolder) convertView.getTag();
				
			}

			// Despite its name, this holds the icon value, which is looked up below as a drawable
			// resource name.
			String groupName = this.getGroup(groupPosition).getMenuIcon();

			if(this.getChildrenCount(groupPosition) == 0) {
				viewHolder.indicator.setVisibility(View.GONE);
			} else {
				viewHolder.indicator.setVisibility(View.VISIBLE);
				// On API 10 and older the indicator gets its selector as a background drawable
				// here.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					viewHolder.indicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_list_selector));
				}
			}
			
			viewHolder.groupText.setText(this.getGroup(groupPosition).getMenuTitle());

			if(groupName!=null)
				viewHolder.menuIconImage.setImageResource(getResources().getIdentifier(groupName, "drawable", getActivity().getApplicationContext().getPackageName()));
			
			// Selected state follows expansion, so the indicator's selector can show open or
			// closed.
			if(viewHolder.indicator != null && isExpanded) {
				viewHolder.indicator.setSelected(true);
			} else if(viewHolder.indicator != null && !isExpanded) {
				viewHolder.indicator.setSelected(false);
			}
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			final ChildViewHolder viewHolder;
			
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.menu_child_item_layout, parent, false);
				
				viewHolder.childText = (TextView) convertView.findViewById(R.id.childMenuTitle);
				viewHolder.parentLayout = (RelativeLayout) convertView;
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			
			// Set on every bind so recycled child rows carry the id of the item they now show.
			viewHolder.parentLayout.setTag(R.string.menuId, this.getChild(groupPosition, childPosition).getMenuId());
			viewHolder.childText.setText(this.getChild(groupPosition, childPosition).getMenuTitle());
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return super.getCombinedGroupId(groupId);
		}
	
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or the child click listener is never called.
			return true;
		}
	}

}
