/*
 * Shows a search screen with two lists, each filled by GET requests to the home server. The
 * expandable point list loads on open, and clicking a group fetches that group's full-text
 * children before the group expands; a keyword search from the button or keyboard resets state
 * through initAdapter and fills the flat full-text list through searchFullText. Each adapter pages
 * by scrolling: when it draws the last loaded row while the server reports more rows and no
 * request is running, it raises currentCount and asks for the next page. Every request is held in
 * the one requestTask field, which the progress dialog's cancel and onDestroyView cancel, and
 * returnFullTextList backs both the keyword results and the open group's children. Download
 * buttons ask for storage-write permission first and then pass file details to
 * HomepageFileManager.downFile.
 */
package eco.app.courtlib.v2.judgement.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.common.vo.CourtFileVO;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.judgement.vo.ScourtFullTextVO;
import eco.app.courtlib.v2.judgement.vo.ScourtPointVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScourtSearchFragment extends Fragment
{
	/* ======================================================================== */
	/* Layout - View */
	/* ======================================================================== */
	private Context context = null;
	/**
	 * Flat list of keyword full-text results fed by fullTextListAdapter; initSearchListView below
	 * is the expandable point list, whose children also come from returnFullTextList.
	 */
	private ListView searchListView = null;
	private ExpandableListView initSearchListView = null;
	private Spinner commonSpinner = null;
	private EditText commonEditText = null;
	private ImageButton commonSearchBtn = null;
	/**
	 * A single footer view, inflated once, is added to a list when that list's adapter is first
	 * created and removed once totalCount rows are loaded, so its presence marks that more pages
	 * exist.
	 */
	private View footerView = null;
	private TextView noData = null;
	/**
	 * Shown once in onCreateView and dismissed by whichever request answers first; later requests
	 * do not show it again, and cancelling it cancels requestTask.
	 */
	private CustomProgressDialog progressDialog = null;
	private TextView searchCount = null;

	/* ======================================================================== */
	/* Variables */
	/* ======================================================================== */
	private int currentCount = 1;
	/**
	 * Rows per page for the point list only; the full-text list sends
	 * AppEnvironment.CONTENT_PER_PAGE instead.
	 */
	private final int pageCount = 10;
	/**
	 * Row total the server reported in the latest list answer, point or full-text; both adapters
	 * compare it with their loaded rows to decide whether to page and whether to keep the footer.
	 */
	private int totalCount = 0;
	/**
	 * Key of the entry last clicked; sent as seqNo in the child-list request and the detail page
	 * URL.
	 */
	private String seq = "";
	private String searchKeyword = "";
	/**
	 * Spinner position plus one, as a string; stays "1" until the user picks an item.
	 */
	private String searchType = "1";
	final private String menuNum = "0";
	/**
	 * Position of the group currently open, or -1 before any group has expanded; written by
	 * onGroupExpanded and read by the group-click handler.
	 */
	private int lastExpandedPosition = -1;

	ArrayList<String> substanceItem;
	ArrayList<String> fullTextItem;

	/* ======================================================================== */
	/* Network */
	/* ======================================================================== */
	private DataRequestAsyncTask requestTask = null;

	/* ======================================================================== */
	/* Adapter */
	/* ======================================================================== */
	private final ArrayList<ScourtPointVO> returnPointList = new ArrayList<>();
	/**
	 * Null until the first point answer arrives; initAdapter sets it back to null, so the next
	 * point answer re-adds the footer and builds a new adapter around returnPointList.
	 */
	private BaseExpandableListAdapter pointListAdapter = null;

	/**
	 * Shared by both lists: it holds the keyword results and also the children of the point group
	 * being opened, so loading one replaces the other's rows.
	 */
	private final ArrayList<ScourtFullTextVO> returnFullTextList = new ArrayList<>();
	/**
	 * Created on the first full-text answer and then kept; it wraps returnFullTextList itself, so
	 * adding to or clearing that list and notifying is all a later page needs.
	 */
	private ArrayAdapter<ScourtFullTextVO> fullTextListAdapter = null;

	/**
	 * Binds views, wires listeners, shows the progress dialog, resets paging state, and starts the
	 * first point search with an empty keyword, searchType "1" and page 1.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Application context, kept for the adapters to get a LayoutInflater.
		context = getActivity().getApplicationContext();

		View layout = inflater.inflate(R.layout.fragment_scourt_search, container, false);

		searchListView = layout.findViewById(R.id.commonList);
		initSearchListView = layout.findViewById(R.id.commonListPoint);
		commonSpinner = layout.findViewById(R.id.commonSearchSpinner);
		commonEditText = layout.findViewById(R.id.commonSearchEditText);
		commonSearchBtn = layout.findViewById(R.id.commonSearchBtn);

		footerView = inflater.inflate(R.layout.list_footer, null);
		noData = layout.findViewById(R.id.textNoData);
		searchCount = layout.findViewById(R.id.searchCount);

		/* Register Listener */
		commonSearchBtn.setOnClickListener(onClick);
		searchListView.setOnItemClickListener(onItemClick);
		commonSpinner.setOnItemSelectedListener(onItemSelected);

		// Returning true stops the list's own expand and collapse, so a closed group expands only
		// after searchFullTextPoint has loaded its children, and an open one is closed here.
		initSearchListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{

				if (parent.isGroupExpanded(groupPosition) == false)
				{
					seq = returnPointList.get(groupPosition).getKey();
					searchFullTextPoint(groupPosition);
				}
				else
				{
					// Only one group is open at a time because onGroupExpanded closes the previous
					// one, so the open clicked group is the one recorded in lastExpandedPosition.
					parent.collapseGroup(lastExpandedPosition);
				}

				return true;
			}

		});

		// Children come from returnFullTextList whatever group they sit under, so childPosition
		// alone picks the row whose detail page ListDetailWebActivity opens.
		initSearchListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{

				seq = returnFullTextList.get(childPosition).getKey();

				Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
				Bundle bundle = new Bundle();
				// Detail URL is the home URL, the detail path, seqNo, this device's homepage id
				// and deviceType=001; the keyword result click builds the same URL.
				bundle.putString("url",
						new StringBuffer().append(getString(R.string.url_home))
								.append(getString(R.string.url_fulltext_detail)).append("?seqNo=" + seq)
								.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()))
								.append("&deviceType=001").toString());
				bundle.putString("title", getString(R.string.activity_title_scourt));
				bundle.putString("menuId", "SCOURT");
				intent.putExtras(bundle);
				startActivity(intent);

				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs after the activity starts.
				return false;
			}

		});

		commonEditText.setOnEditorActionListener(onEditorAction);

		substanceItem = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.substance_spinner_item)));
		fullTextItem = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.full_text_spinner_item)));

		commonSpinner
				.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.common_spinner_item_layout, fullTextItem));

		// Shown at once and cancelable; its cancel listener stops whatever request is in flight,
		// starting with the first point search sent below.
		progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (requestTask != null)
				{
					requestTask.cancel(true);
				}
			}
		});

		// A view made again, when the screen comes back from the back stack, loads its point list
		// from page 1 into new adapters on its new lists.
		pointListAdapter = null;
		fullTextListAdapter = null;
		returnPointList.clear();
		returnFullTextList.clear();
		currentCount = 1;
		lastExpandedPosition = -1;
		searchKeyword = "";
		searchType = "1";

		// First load: page 1 of the point list with the values just reset.
		searchSubstance();

		return layout;
	}

	@Override
	public void onDestroyView()
	{
		// The request still running ends with the view, so its answer does not reach a screen that
		// has gone; a view made again asks anew.
		if (requestTask != null)
		{
			requestTask.cancel(true);
		}
		super.onDestroyView();
	}

	/* ======================================================================== */
	/* Methods */
	/* ======================================================================== */
	private void fullTextDownLoad(final ScourtFullTextVO fullText)
	{
		// Asks for the file list of one full-text entry with guBun=1 and downloads from the
		// answer; reached only after storage permission is granted in onClick.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.url_home));
		sb.append(getString(R.string.url_communication_file_list));
		sb.append("?seqNo=" + fullText.getKey());
		sb.append("&guBun=1");
		sb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		sb.append("&deviceType=001");

		requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
		requestTask.setHttpListener(new HttpListener()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

				try
				{
					final CourtFileVO fileVO;
					// Each entry's fields are written into the one fileVO, so the values of the
					// last entry in FileNameList are the ones passed to downFile.
					final JSONArray fileNameList = jsonObject.getJSONArray("FileNameList");

					fileVO = new CourtFileVO();
					for (int i = 0; i < fileNameList.length(); i++)
					{
						JSONObject jsonObj = fileNameList.getJSONObject(i);
						fileVO.setDownloadUrl(jsonObj.getString("DownLoadURL"));
						fileVO.setDownloadUrlNew(jsonObj.getString("DownLoadURLNew"));
						fileVO.setFileName(jsonObj.getString("FileName"));
						fileVO.setFileFormat(jsonObj.getString("FileFormat"));
						fileVO.setIsDownloadYn((jsonObj.getString("DownLoadURL")).equals("Y") ? true : false);
						// Downloaded-before flag: true when the file database counts at least one
						// row for this file name.
						fileVO.setIsDownloadedYn(FileDbHelper.getInstance(getActivity()).getDownFileCount(
								fileVO.getFileName()) > 0 ? true : false);
					}

					// The entry's key and title and the "SCOURT" menu id go with the file details;
					// a JSONException above skips this call and is only logged.
					HomepageFileManager.downFile(getActivity(), fileVO.getFileName(), fileVO.getFileFormat(), null,
							fileVO.getDownloadUrl(), fileVO.getDownloadUrlNew(), null, fullText.getKey(),
							fullText.getTitle(), "SCOURT");

				} catch (JSONException e)
				{
					AppUtility.Log.d("exception", e.getMessage());
				}

			}

			@Override
			public void onError(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

			@Override
			public void onNetworkError()
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFail(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// onFail alone shows the server's message in an alert; onError and onNetworkError
				// only close the dialog.
				AppUtility.alert(getActivity(), "알림", result, false);
			}
		});
		requestTask.execute();
	}

	/**
	 * Requests page currentCount of the point list, pageCount rows per page, for searchKeyword and
	 * searchType, and appends the answer to returnPointList.
	 */
	private void searchSubstance()
	{

		// Hides the soft keyboard before sending.
		InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commonEditText.getWindowToken(), 0);

		/* Send Request */
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.url_home));
		sb.append(getString(R.string.url_substance_list));
		try
		{
			// The keyword is percent-encoded in the EUC-KR charset before it goes into the query.
			sb.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch (UnsupportedEncodingException e)
		{
			AppUtility.Log.d("exception", e.getMessage());
		}
		sb.append("&searchType=" + searchType);
		sb.append("&currentCount=" + currentCount);
		sb.append("&pageCount=" + pageCount);
		sb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		sb.append("&deviceType=001");

		requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
		requestTask.setHttpListener(new HttpListener()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

				try
				{
					ScourtPointVO pointVO;
					// Rows are appended, not replaced, so page 2 lands after page 1; TotalCount is
					// kept for the paging and footer checks.
					totalCount = Integer.parseInt(jsonObject.getString("TotalCount"));
					final JSONArray contentsList = jsonObject.getJSONArray("ContentsList");

					for (int i = 0; i < contentsList.length(); i++)
					{
						pointVO = new ScourtPointVO();
						final JSONObject jsonObj = contentsList.getJSONObject(i);
						pointVO.setKey(jsonObj.getString("SeqNo"));
						pointVO.setSeq(jsonObj.getString("RowNumber"));
						pointVO.setPronounceDate(jsonObj.getString("DeciDate"));
						pointVO.setTitle(jsonObj.getString("Title"));
						pointVO.setFileName(jsonObj.getString("FileName"));
						pointVO.setFileType(jsonObj.getString("FileFormat"));
						pointVO.setDownUrl(jsonObj.getString("DownLoadURL"));
						pointVO.setDownUrlNew(jsonObj.getString("DownLoadURLNew"));
						pointVO.setReadCount(jsonObj.getString("ClickCount"));
						pointVO.setIsNew(jsonObj.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);

						returnPointList.add(pointVO);
					}

					// The count label shows the server's TotalCount, not the number of rows
					// loaded.
					final String countContent = "검색건수 : " + jsonObject.getString("TotalCount") + "건";
					searchCount.setText(countContent);
				} catch (JSONException e)
				{
					AppUtility.Log.d("exception", e.getMessage());
				}

				// First answer since the adapter was dropped: the footer is added before
				// setAdapter, and the adapter wraps returnPointList, so later pages need only the
				// notify at the end.
				if (pointListAdapter == null)
				{
					initSearchListView.addFooterView(footerView);
					pointListAdapter = new ScourtListAdapter(getActivity(), returnPointList);
					initSearchListView.setAdapter(pointListAdapter);
				}

				// isEmpty counts groups, so an answer with zero rows shows the no-data text in
				// place of the list.
				if (pointListAdapter.isEmpty())
				{
					noData.setVisibility(View.VISIBLE);
					initSearchListView.setVisibility(View.GONE);
				}
				else
				{
					noData.setVisibility(View.GONE);
					initSearchListView.setVisibility(View.VISIBLE);
				}

				// Example: TotalCount 25 and pageCount 10; after pages 1 and 2 there are 20 groups
				// and the footer stays, and page 3 brings 25, which removes it.
				if (totalCount <= pointListAdapter.getGroupCount())
				{
					initSearchListView.removeFooterView(footerView);
				}

				pointListAdapter.notifyDataSetChanged();

			}

			@Override
			public void onError(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// A failed next page is asked for again when the last row is shown again.
				if (currentCount > 1)
				{
					currentCount--;
				}
			}

			@Override
			public void onNetworkError()
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (currentCount > 1)
				{
					currentCount--;
				}
			}

			@Override
			public void onFail(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (currentCount > 1)
				{
					currentCount--;
				}
				AppUtility.alert(getActivity(), "알림", result, false);
			}
		});
		requestTask.execute();
	}

	/**
	 * Same request shape as searchSubstance but for the full-text list, with
	 * AppEnvironment.CONTENT_PER_PAGE rows per page; answers are appended to returnFullTextList
	 * and shown in searchListView.
	 */
	private void searchFullText()
	{
		/* Send Request */

		/* 키보드 숨기기 */
		InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commonEditText.getWindowToken(), 0);

		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.url_home));
		sb.append(getString(R.string.url_fulltext_list));
		try
		{
			sb.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch (UnsupportedEncodingException e)
		{
			AppUtility.Log.d("exception", e.getMessage());
		}
		sb.append("&searchType=" + searchType);
		sb.append("&currentCount=" + currentCount);
		sb.append("&pageCount=" + AppEnvironment.CONTENT_PER_PAGE);
		sb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		sb.append("&deviceType=001");

		requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
		requestTask.setHttpListener(new HttpListener()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

				try
				{
					ScourtFullTextVO vo;
					// This overwrites the shared totalCount, which the point adapter also reads
					// for its paging check.
					totalCount = Integer.parseInt(jsonObject.getString("TotalCount"));
					final JSONArray contentsList = jsonObject.getJSONArray("ContentsList");

					for (int i = 0; i < contentsList.length(); i++)
					{
						vo = new ScourtFullTextVO();
						final JSONObject jsonObj = contentsList.getJSONObject(i);
						vo.setKey(jsonObj.getString("SeqNo"));
						vo.setSeq(jsonObj.getString("RowNumber"));
						vo.setCategory(jsonObj.getString("Category"));
						vo.setCaseNum(jsonObj.getString("CaseNum"));
						vo.setTitle(jsonObj.getString("Title"));
						vo.setPronounceDate(jsonObj.getString("DeciDate"));
						vo.setReadCount(jsonObj.getString("ClickCount"));

						returnFullTextList.add(vo);
					}

					final String countContent = "검색건수 : " + jsonObject.getString("TotalCount") + "건";
					searchCount.setText(countContent);
				} catch (JSONException e)
				{
					AppUtility.Log.d("exception", e.getMessage());
				}

				// Created only on the first full-text answer; later answers reuse the same
				// adapter, which keeps reading returnFullTextList.
				if (fullTextListAdapter == null)
				{
					searchListView.addFooterView(footerView);
					fullTextListAdapter = new FullTextAdapter(getActivity(), R.layout.scourt_fulltext_item,
							returnFullTextList);
					searchListView.setAdapter(fullTextListAdapter);
				}

				if (fullTextListAdapter.isEmpty())
				{
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				}
				else
				{
					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}

				// getCount is the number of loaded rows, so the footer comes off once every
				// reported row is in the list.
				if (totalCount <= fullTextListAdapter.getCount())
				{
					searchListView.removeFooterView(footerView);
				}

				fullTextListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// A failed next page is asked for again when the last row is shown again.
				if (currentCount > 1)
				{
					currentCount--;
				}
			}

			@Override
			public void onNetworkError()
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (currentCount > 1)
				{
					currentCount--;
				}
			}

			@Override
			public void onFail(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (currentCount > 1)
				{
					currentCount--;
				}
				AppUtility.alert(getActivity(), "알림", result, false);
			}
		});
		requestTask.execute();
	}

	/**
	 * Loads the children of one point group, keyed by seq, into returnFullTextList and expands
	 * that group; the group expands only when an answer reaches onSuccess.
	 */
	private void searchFullTextPoint(final int groupPosition)
	{
		// The shared child list is emptied before the request is sent, and the open group is told,
		// so the list does not lay out children that are gone. It stays empty if the request
		// fails, and its contents stay whatever was added before a JSON error. Only page 1 with up
		// to 100 children is requested.
		returnFullTextList.clear();
		if (pointListAdapter != null)
		{
			pointListAdapter.notifyDataSetChanged();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.url_home));
		sb.append(getString(R.string.url_substance_detail));
		// seq was set by the group click to this group's key.
		sb.append("?seqNo=" + seq);
		sb.append("&currentCount=1");
		sb.append("&pageCount=100");
		sb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		sb.append("&deviceType=001");

		requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
		requestTask.setHttpListener(new HttpListener()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{

				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

				try
				{
					ScourtFullTextVO fullText;
					final JSONArray contentsList = jsonObject.getJSONArray("ContentsList");

					for (int i = 0; i < contentsList.length(); i++)
					{
						fullText = new ScourtFullTextVO();
						JSONObject jsonObj = contentsList.getJSONObject(i);
						fullText.setKey(jsonObj.getString("SeqNo"));
						fullText.setSeq(jsonObj.getString("RowNumber"));
						fullText.setCategory(jsonObj.getString("Category"));
						fullText.setCaseNum(jsonObj.getString("CaseNum"));
						fullText.setTitle(jsonObj.getString("Title"));
						fullText.setPronounceDate(jsonObj.getString("DeciDate"));
						fullText.setReadCount(jsonObj.getString("ClickCount"));

						returnFullTextList.add(fullText);
					}

				} catch (JSONException e)
				{
					AppUtility.Log.d("exception", e.getMessage());
				}

				// Uses the animated two-argument expandGroup from API 14 on and the plain one
				// before; expanding calls the adapter's onGroupExpanded, which closes the group
				// opened before.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					initSearchListView.expandGroup(groupPosition, true);
				}
				else
				{
					initSearchListView.expandGroup(groupPosition);
				}
			}

			@Override
			public void onError(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

			@Override
			public void onNetworkError()
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFail(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				AppUtility.alert(getActivity(), "알림", result, false);
			}
		});
		requestTask.execute();
	}

	/**
	 * Resets paging for a new keyword: it cancels the request still running, so its rows do not
	 * join the new list, clears both lists, takes the footer off both lists and sets currentCount
	 * back to page 1. pointListAdapter is dropped so the next point search
	 * re-adds the footer and builds a fresh adapter. The full-text adapter is kept and notified so
	 * the cleared list redraws empty. The point list's container is hidden and the full-text
	 * list's container is shown.
	 */
	private void initAdapter()
	{
		if (requestTask != null)
		{
			requestTask.cancel(true);
		}
		returnPointList.clear();
		returnFullTextList.clear();
		initSearchListView.removeFooterView(footerView);
		searchListView.removeFooterView(footerView);
		currentCount = 1;
		pointListAdapter = null;
		((ViewGroup) initSearchListView.getParent()).setVisibility(View.GONE);
		((ViewGroup) searchListView.getParent().getParent()).setVisibility(View.VISIBLE);
		if (fullTextListAdapter != null)
		{
			fullTextListAdapter.notifyDataSetChanged();
		}

	}

	/* ======================================================================== */
	/* Events */
	/* ======================================================================== */
	private final AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 gives "1", position 2 gives "3"; the new type applies from the next
			// request, and the lists are not reloaded here.
			searchType = String.valueOf(position + 1);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * Keyboard search: initAdapter runs before searchKeyword is read and searchFullText sent, so
	 * the old request is cancelled and the lists are empty when page 1 arrives.
	 */
	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
		{

			/* 검색 키는 누름 이벤트에서만 처리 */
			if (event != null && event != null && event.getAction() != KeyEvent.ACTION_DOWN)
			{
				// Soft-keyboard actions arrive with a null event and go straight to the action
				// switch.
				return false;
			}

			// A key event other than key-down returns false above, so one key press (Enter sends
			// IME_ACTION_UNSPECIFIED on key down and key up) runs the search once.
			switch (actionId)
			{
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_UNSPECIFIED:
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_NONE:
			case EditorInfo.IME_ACTION_NEXT: {
				initAdapter();
				searchKeyword = commonEditText.getText().toString();
				searchFullText();
				return true;
			}
			}
			// Any other action id is left to the editor's default handling.
			return false;
		}
	};

	/**
	 * Shared by the search button and the download buttons both adapters set up; the clicked
	 * view's id picks the action and its tag carries the row.
	 */
	private final View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Same reset-then-search order as the keyboard action.
			case R.id.commonSearchBtn: {
				initAdapter();
				searchKeyword = commonEditText.getText().toString();
				searchFullText();
				break;
			}
			case R.id.attachFileBtn: {
				// The point adapter tags this button with the group's ScourtPointVO, whose own
				// file details are downloaded directly with no extra request.
				final ScourtPointVO file = (ScourtPointVO) v.getTag();
				final PermissionListener permissionlistener = new PermissionListener()
				{
					@Override
					public void onPermissionGranted()
					{
						HomepageFileManager.downFile(getActivity(), file.getFileName(), file.getFileType(), null,
								file.getDownUrl(), file.getDownUrlNew(), null, file.getKey(), file.getTitle(), "SCOURT");
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions)
					{

					}
				};

				// The download starts only when WRITE_EXTERNAL_STORAGE is granted; a denial runs
				// the empty onPermissionDenied, and the denied message is handed to the permission
				// library.
				TedPermission.with(getActivity()).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.setPermissionListener(permissionlistener).setDeniedMessage("컨텐츠 다운로드를 위해서 저장공간 접근 권한이 필요합니다.")
						.check();
				break;
			}
			// Both ids come here; the adapters put the row's ScourtFullTextVO as tag on the button
			// and on its parent view, so a tap on either fetches the file list through
			// fullTextDownLoad.
			case R.id.fullTextDownLayout:
			case R.id.fullTextList: {
				final ScourtFullTextVO fullTextVO = (ScourtFullTextVO) v.getTag();
				final PermissionListener permissionlistener = new PermissionListener()
				{
					@Override
					public void onPermissionGranted()
					{
						fullTextDownLoad(fullTextVO);
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions)
					{

					}
				};

				TedPermission.with(getActivity()).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.setPermissionListener(permissionlistener).setDeniedMessage("컨텐츠 다운로드를 위해서 저장공간 접근 권한이 필요합니다.")
						.check();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Opens the detail page for a keyword result row; only a row view whose id is fulltextListItem
	 * reacts, and the row is read from the list's adapter at the clicked position.
	 */
	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			switch (view.getId())
			{
			case R.id.fulltextListItem: {
				seq = ((ScourtFullTextVO) parent.getAdapter().getItem(position)).getKey();

				Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",
						new StringBuffer().append(getString(R.string.url_home))
								.append(getString(R.string.url_fulltext_detail)).append("?seqNo=" + seq)
								.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()))
								.append("&deviceType=001").toString());
				bundle.putString("title", getString(R.string.activity_title_scourt));
				bundle.putString("menuId", "SCOURT");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			}
		}

	};

	/**
	 * Draws keyword result rows from the list it was given, which is returnFullTextList; drawing
	 * the last loaded row also asks for the next page.
	 */
	private class FullTextAdapter extends ArrayAdapter<ScourtFullTextVO>
	{
		private final ArrayList<ScourtFullTextVO> item;
		private final int res;

		public FullTextAdapter(Context _context, int _resId, ArrayList<ScourtFullTextVO> _item)
		{
			super(_context, _resId, _item);
			this.item = _item;
			this.res = _resId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			FullTextListViewHolder holder = null;
			// A new row is inflated once and its child views cached in a holder kept as the row's
			// tag; a recycled row reuses that holder.
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.scourt_fulltext_item, parent, false);

				holder = new FullTextListViewHolder();
				holder.lNum = (TextView) view.findViewById(R.id.listNumber);
				holder.lTitle = (TextView) view.findViewById(R.id.listTitle);
				holder.jType = (TextView) view.findViewById(R.id.judgementType);
				holder.cNum = (TextView) view.findViewById(R.id.caseNum);
				holder.pDate = (TextView) view.findViewById(R.id.pronounceDate);
				holder.fBtn = (ImageButton) view.findViewById(R.id.fullTextList);
				holder.nIcon = (ImageView) view.findViewById(R.id.iconNew);
				view.setTag(holder);
			}
			else
			{
				holder = (FullTextListViewHolder) view.getTag();
			}
			if (item.size() > position)
			{
				holder.lNum.setText(item.get(position).getSeq());
				holder.lTitle.setText(item.get(position).getTitle());
				holder.jType.setText(item.get(position).getCategory());
				holder.cNum.setText(item.get(position).getCaseNum());
				holder.pDate.setText(item.get(position).getPronounceDate());

				// The button and its parent view both get onClick and the row's VO as tag, so
				// either starts a download of this entry.
				holder.fBtn.setImageResource(R.drawable.inform_fulltext);
				((ViewGroup) holder.fBtn.getParent()).setOnClickListener(onClick);
				((ViewGroup) holder.fBtn.getParent()).setTag(item.get(position));
				holder.fBtn.setTag(item.get(position));
				holder.fBtn.setOnClickListener(onClick);

				// Also tags the row with its RowNumber under the key R.string.seq.
				view.setTag(R.string.seq, item.get(position).getSeq());
			}

			if (item.get(position).isNew())
			{
				holder.nIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.nIcon.setVisibility(View.GONE);
			}

			// Example: totalCount 25 with 10 rows loaded; drawing position 9 with no request
			// running raises currentCount to 2 and asks for page 2, and the isRunning check keeps
			// a redraw of that row from sending the same page again.
			if (totalCount > item.size() && position == (item.size() - 1) && requestTask.isRunning() == false)
			{
				currentCount++;
				searchFullText();
			}

			return view;
		}

		public class FullTextListViewHolder
		{

			TextView lNum;
			TextView lTitle;
			TextView jType;
			TextView cNum;
			TextView pDate;
			ImageButton fBtn;
			ImageView nIcon;

		}
	}

	/**
	 * Groups are point entries from the list passed in, which is returnPointList, while every
	 * group's children are the shared returnFullTextList holding whatever the last group click
	 * loaded.
	 */
	private class ScourtListAdapter extends BaseExpandableListAdapter
	{

		private final ArrayList groupList;

		public ScourtListAdapter(Context context, ArrayList<?> groupList)
		{
			this.groupList = groupList;
		}

		@Override
		public int getGroupCount()
		{
			return this.groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// The same count for every group; it is 0 from the moment searchFullTextPoint clears
			// the list until its answer arrives.
			return returnFullTextList.size();
		}

		@Override
		public ScourtPointVO getGroup(int groupPosition)
		{
			return (ScourtPointVO) groupList.get(groupPosition);
		}

		@Override
		public ScourtFullTextVO getChild(int groupPosition, int childPosition)
		{
			return returnFullTextList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are positions and hasStableIds is false, so an id names a place in the list, not
			// an entry.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View view = convertView;
			PointListViewHolder holder = null;

			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.scourt_point_item, parent, false);

				holder = new PointListViewHolder();
				holder.lNum = (TextView) view.findViewById(R.id.listNumber);
				holder.lTitle = (TextView) view.findViewById(R.id.listTitle);
				holder.pDate = (TextView) view.findViewById(R.id.pronounceDate);
				holder.fBtn = (ImageButton) view.findViewById(R.id.attachFileBtn);
				holder.nIcon = (ImageView) view.findViewById(R.id.iconNew);
				view.setTag(holder);
			}
			else
			{
				holder = (PointListViewHolder) view.getTag();
			}
			holder.lNum.setText(getGroup(groupPosition).getSeq());
			holder.lTitle.setText(getGroup(groupPosition).getTitle());
			holder.pDate.setText(getGroup(groupPosition).getPronounceDate());

			holder.fBtn.setImageResource(R.drawable.inform_download);
			if (getGroupCount() > groupPosition)
			{
				// The download button gets onClick and the group's VO as tag; the row is tagged
				// with the entry key under R.string.seq.
				holder.fBtn.setOnClickListener(onClick);
				holder.fBtn.setTag(getGroup(groupPosition));

				view.setTag(R.string.seq, getGroup(groupPosition).getKey());
			}

			if (getGroup(groupPosition).isNew())
			{
				holder.nIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.nIcon.setVisibility(View.GONE);
			}
			// Same paging trigger as the full-text adapter, on the last loaded group: it raises
			// currentCount and calls searchSubstance for the next pageCount rows.
			if (totalCount > returnPointList.size() && groupPosition == (returnPointList.size() - 1)
					&& requestTask.isRunning() == false)
			{
				AppUtility.Log.d("search", "true");
				currentCount++;
				searchSubstance();
			}

			return view;
		}

		/**
		 * Child rows use the smaller child layout and show only title and category; the button and
		 * its parent view carry the child's VO so a tap downloads that full text.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			View view = convertView;
			FullTextListViewHolder holder = null;

			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.scourt_fulltext_item_child, parent, false);

				holder = new FullTextListViewHolder();
				holder.lTitle = (TextView) view.findViewById(R.id.listTitle);
				holder.jType = (TextView) view.findViewById(R.id.judgementType);
				holder.fBtn = (ImageButton) view.findViewById(R.id.fullTextList);
				view.setTag(holder);

			}
			else
			{
				holder = (FullTextListViewHolder) view.getTag();
			}
			holder.lTitle.setText(getChild(groupPosition, childPosition).getTitle());
			holder.jType.setText(getChild(groupPosition, childPosition).getCategory());

			((ViewGroup) holder.fBtn.getParent()).setOnClickListener(onClick);
			((ViewGroup) holder.fBtn.getParent()).setTag(returnFullTextList.get(childPosition));
			holder.fBtn.setTag(returnFullTextList.get(childPosition));
			holder.fBtn.setOnClickListener(onClick);

			view.setTag(R.string.seq, returnFullTextList.get(childPosition).getSeq());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		/**
		 * Records the newly open group in lastExpandedPosition after closing a different one;
		 * nothing here clears it when a group collapses, so it keeps naming the last group that
		 * was expanded.
		 */
		@Override
		public void onGroupExpanded(int groupPosition)
		{

			/*
			 * 동시확장 방지용
			 */
			if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition)
			{
				initSearchListView.collapseGroup(lastExpandedPosition);
			}

			lastExpandedPosition = groupPosition;

		}

		/**
		 * Cached child views of one point row, stored as that row's tag.
		 */
		public class PointListViewHolder
		{

			TextView lNum;
			TextView lTitle;
			TextView pDate;
			ImageButton fBtn;
			ImageView nIcon;

		}

		/**
		 * Cached child views of one child row; only title, category and button are kept.
		 */
		public class FullTextListViewHolder
		{

			TextView lTitle;
			TextView jType;
			ImageButton fBtn;

		}
	}
}
