package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.CustomProgressDialog;

import java.util.ArrayList;

public class Notice extends Activity {

	private final int itemsPerPage = 10; //한페이지 가져오는 글 개수
	private int  currentPage = 1; //현재 페이지
	private CustomProgressDialog progressDialog = null; 	//대기 다이얼로그
	private ArrayList<NoticeVO> noticeList = new ArrayList<NoticeVO>(); // 전체 리스트
	private ListView noticeListView = null;
	private View footer = null; 	//footer
	private View header = null;	//header
	private NoticeListArrayAdapter noticeListArrayAdapter = null; 
	private NoticeParser noticeParser = null;
	private int clickedItem = 0; //클릭한 리스트 번호
	private boolean isChildOpen = false; //공지사항  내용 펼침여부
	private boolean loadingMore = false; //현재 로딩중여부
	private boolean footerExist = true; //footer exist
	private boolean isInit = true; //초기화 여부 prgress 를 한번만 띄우기 위함
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.notice);
        
        final ImageButton bt_back = (ImageButton) findViewById(R.id.tableftbtn);
		
		noticeListView = (ListView)findViewById(R.id.noticeListView);
		noticeListArrayAdapter = new NoticeListArrayAdapter(getApplicationContext(), R.layout.notice_form, R.id.titleText, noticeList); 
		header = getLayoutInflater().inflate(R.layout.listheader, null, false);
		footer = getLayoutInflater().inflate(R.layout.listfooter, null, false);
		
		bt_back.setOnClickListener(onClick);
        noticeListView.addFooterView(footer); //푸터 추가
        noticeListView.addHeaderView(header); //헤더추가
		noticeListView.setAdapter(noticeListArrayAdapter); // 어댑터설정
		noticeListView.setOnItemClickListener(itemClick);
		noticeListView.setOnScrollListener(onScroll);
		
		noticeParser = new NoticeParser();
		new NoticeAsyncTask().execute(); //비동기로 공지사항 리스트 가져옴
		
    }
    
    /**************************************************
     * Click Listener
     **************************************************/
    private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.tableftbtn: // 뒤로가기 버튼
				onBackPressed();
				break;
			}
		}
	};
	
	/**************************************************
     * Item Click Listener 
     **************************************************/
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			//listheader 가 이씨면, 로딩 footer 면 클릭이벤트 안일어나도록 함
			if(arg2==0 || arg2>noticeList.size()) return;
			
			final int posotion = arg2-1;
			if(clickedItem == posotion){ //두번째클릭이면 접기, 펼치기
				if(isChildOpen){ //이미 펼쳐져 있으면 접는다				
					if(noticeList.get(posotion)!=null){
						isChildOpen = false;
						noticeList.get(posotion).setClicked(false);
						noticeList.get(posotion).setContent("");	
						noticeListArrayAdapter.notifyDataSetChanged();
					}
				}else{				
					//첫번째 클릭시 에는 디테일리스트 호출 - 접혀 있을때
					if(noticeList.get(posotion)!=null && noticeList.get(posotion).getIdx()!=null){
						clickedItem = posotion;
						isChildOpen = true;
						new NoticeContentAsyncTask().execute(noticeList.get(posotion).getIdx());		
					}
				}
			}else{
				//첫번째 클릭시 에는 디테일리스트 호출 - 접혀 있을때
				if(noticeList.get(posotion)!=null && noticeList.get(posotion).getIdx()!=null){
					clickedItem = posotion;
					isChildOpen = true;
					new NoticeContentAsyncTask().execute(noticeList.get(posotion).getIdx());	
				}				
			}
		}		
	};
	
	/**************************************************
     * Scroll Listener 
     **************************************************/
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {        
	        	
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
        	int lastInScreen = firstVisibleItem + visibleItemCount - 1;  //마지막 보여질 visible index
            if(totalItemCount > 1){
            	
            	//header 사이즈 차감
            	totalItemCount = totalItemCount -1; //List size
            	//footer 가 있는 상태면 footer 사이즈도차감
            	if(footerExist){
            		totalItemCount = totalItemCount -1;
            	}
            }
            
            //현재 보여지는 마자막 아이템이 전체 아이템 개수랑 같으면 비동기로 처리한다
            if(lastInScreen ==totalItemCount && !loadingMore){
            	
            	loadingMore = true;//로딩중으로 설정            	
            	currentPage +=  1; //페이지 변경
            	if(!footerExist){
            		noticeListView.addFooterView(footer);
            		footerExist = true;
            	}
            	    
            	new NoticeAsyncTask().execute(); //쓰레드 호출
            }
        }      
    };
	
	/**************************************************
     * 코트넷이 공지사항 리스트 조회 비동기로 백그라운드에서 처리 
     **************************************************/
    private class NoticeAsyncTask extends AsyncTask<String, Integer, Integer>{
    	ArrayList<NoticeVO> returnList = new ArrayList<NoticeVO>();
    	/**************************************************
         * onPreExecute : 사용자인터페 이스 설정
         **************************************************/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(isInit){
				isInit = false;
				//PROGRESSING DIALOG DISPLAY
				progressDialog = CustomProgressDialog.show(Notice.this,"","",true,true,null);
			}
		}
		
		/**************************************************
         * doInBackground : 쓰레드 시작
         **************************************************/
		@Override
		protected Integer doInBackground(String... params) {			
			
			returnList = noticeParser.getNotice(getResources().getString(R.string.url_yes24)+"/new_xml_notice_list.asp"+"?currentPage="+currentPage+"&viewResultCount="+itemsPerPage);
			return returnList == null ? 0 : returnList.size(); //가져온 리스트 개수 반환
		}

		/**************************************************
         * onPostExecute 
         **************************************************/
		@Override
		protected void onPostExecute(Integer result) {
			//PROGRESSING DIALOG DESTROY
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();			
			}			
			
			//다음 페이지 요청이 실패하면 목록을 그대로 두고 다음 스크롤에서 같은 페이지를 다시 요청한다
			if(returnList==null && noticeList.size()>0){ currentPage -= 1; loadingMore = false; return; }
			
			if(returnList!=null){
				for(int i=0;i<returnList.size();i++){
					returnList.get(i).setClicked(false);
					noticeList.add(returnList.get(i));
				}
			}	
			
			//이미 보여준 목록이 있으면 빈 페이지라도 목록을 유지한다
			if(result!=0 || noticeList.size()>0){
				((TextView)findViewById(R.id.myLibNoDataText)).setVisibility(View.GONE); //no data 로 출력되지 않도록 비활성화
				noticeListView.setVisibility(View.VISIBLE);
				//전체 결과수 헤더에 설정 
				if(noticeParser.getTotalCount()>0){					
					((TextView)header.findViewById(R.id.listHeaderText)).setText("총 "+noticeParser.getTotalCount()+" 건" );
				}else{
					//전체 건수가 없는경우 header 는 뺀다
					noticeListView.removeHeaderView(header);
				}
				noticeListArrayAdapter.notifyDataSetChanged();
				
				loadingMore = false; //로딩 종료 추가로딩할 수 있게 변경
				
				//api 에서 itemsPerPage(10 개)로 데이터를 가져오는데
				//10개 보다 작을경우 남은 데이터 없으므로 footer 를 삭제한다
				if(result<itemsPerPage && footerExist){
					
					//푸터를 제거하면 이미 제거가 되었기 때문에 더이상 스크롤되지 않게 loadingmore 설정을 변경시켜 준다 중요한 로직임 
					noticeListView.removeFooterView(footer);
					footerExist = false;	
					loadingMore = true; //스크롤링 되지 않게 막아준다
				}
				
			}else{			
				//보여줄 내용이 없는 경우 nodata  출력
				noticeListView.setVisibility(View.INVISIBLE);				
				((TextView)findViewById(R.id.myLibNoDataText)).setVisibility(View.VISIBLE);
							
				noticeListArrayAdapter.notifyDataSetChanged();
			}		
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
    }
    
    /**************************************************
     * 코트넷이 공지사항 상세 조회 비동기로 백그라운드에서 처리 
     **************************************************/
    private class NoticeContentAsyncTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			//PROGRESSING DIALOG DISPLAY
			progressDialog = CustomProgressDialog.show(Notice.this,"","",true,true,null);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			ArrayList<NoticeVO> returnList = noticeParser.getNotice(getResources().getString(R.string.url_yes24)+"/new_xml_notice_content.asp"+"?idx="+params[0]);
			if(returnList!=null && returnList.size()!=0){
				
				//클릭된 아이템만 펼치고 나머지는 접는다
				for(int i=0;i<noticeList.size();i++){
					
					NoticeVO vo = noticeList.get(i);
					
					if(clickedItem==i){
						//내용 넣어준다
						vo.setClicked(true);
						vo.setContent(returnList.get(0).getContent());
					}else{
						//내용 빈값으로 변경
						vo.setClicked(false);
						vo.setContent("");
					}
				}
			}
						
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			noticeListArrayAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
    }
        
    /**************************************************
     * 공지사항 리스트 어댑터
     **************************************************/
    private class NoticeListArrayAdapter extends ArrayAdapter<NoticeVO> {
    	
    	private int rsrc;
		private ArrayList<NoticeVO> items;
    	
		public NoticeListArrayAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<NoticeVO> objects) {
			super(context, resource, textViewResourceId, objects);
			this.items = objects;
			this.rsrc = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(rsrc, null);
			}
			
			NoticeVO vo = items.get(position);
			if (vo != null) {						
				
				//제목
				TextView title = (TextView) v.findViewById(R.id.titleText);
				title.setText(vo.getIdx()+". "+vo.getNoticeTitle());
				
				//내용
				StringBuffer content = new StringBuffer();
				content.append("작성자 : "+vo.getUserId()); 
				content.append(", 작성일 : "+vo.getWriteDate()); 
				content.append(", 조회수 : "+vo.getViewCount()); 				
				TextView contentTV = (TextView) v.findViewById(R.id.contentsText);
				contentTV.setText(content.toString());
								
				//본문
				TextView titleTV = (TextView) v.findViewById(R.id.content);
				if(vo.isClicked()){
					titleTV.setVisibility(View.VISIBLE);
					titleTV.setText(Html.fromHtml(vo.getContent()));
				}else{
					titleTV.setVisibility(View.GONE);
					titleTV.setText("");
				}
								
			}				
			return v;
		}
	}   
    
}
