/*
 * Lists ebooks in a RecyclerView, loading them in pages and supporting keyword search by title,
 * author or publisher. onCreate finds the views, builds the inner adapter and wires a
 * FurnishPresenter to it. The activity serves the presenter as its View for the progress and
 * no-data indicators, and the same adapter serves it as both list model and redraw target. The
 * first load asks for "total". The search button reloads in "search" mode with the spinner's field
 * and a copy of the keyword. Scrolling to the last row asks for the next page with the same mode,
 * field and keyword. A null entry in the adapter's list is the loading footer row.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.ImageManager;

import java.util.ArrayList;
import java.util.Arrays;

public class FurnishActivity extends AppCompatActivity implements FurnishContract.View {

    private FurnishPresenter        mPresenter  = null;
    private FurnishBookAdapter      adapter     = null;
    private Spinner						spnSearchOption  	= null;
    private EditText 						etSearchKeyword		= null;
    private TextView						tvNoData			  = null;
    private RecyclerView				rcvSearchList		  = null;
    private View						    progressView	  = null;
    private View                vSearch     = null;
    /**
     * Search field sent with search and paging requests. The spinner listener sets it to "title",
     * "author" or "publisher", and it stays empty until the spinner first reports a selection.
     */
    private String searchOption = "";
    /**
     * List mode passed to paging requests. It starts empty, becomes "search" when the search
     * button is pressed and nothing here sets it back.
     */
    private String mode         = "";
    /**
     * Keyword copied from the text box when search is pressed. Later pages reuse this copy, so
     * editing the box without pressing search does not change what scrolling fetches.
     */
    private String strSearch    = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.furnish_book);

        spnSearchOption 	= (Spinner)findViewById(R.id.commonSearchSpinner);
        etSearchKeyword 	= (EditText)findViewById(R.id.etsearch);
        tvNoData            = (TextView)findViewById(R.id.textNoData);
        rcvSearchList       = (RecyclerView)findViewById(R.id.furnish_book_list);
        progressView        = findViewById(R.id.data_progress);
        vSearch             = findViewById(R.id.eBookSearch);

        adapter = new FurnishBookAdapter(this);

        rcvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rcvSearchList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rcvSearchList.setAdapter(adapter);

        mPresenter = new FurnishPresenter();
        // The presenter gets this activity for the progress and no-data messages. It gets the same
        // adapter twice: once as the Model whose list it changes and once as the View it tells to
        // redraw.
        mPresenter.setView(this);
        mPresenter.setAdapterModel(adapter);
        mPresenter.setAdapterView(adapter);

        // Opening load for the "total" list with no search field or keyword. It passes true, as
        // the search button does, while scroll paging passes false.
        mPresenter.getFurnishBookList(true, "total", null, null);

        rcvSearchList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // The cast relies on the LinearLayoutManager installed in onCreate; any other
                // layout manager would throw ClassCastException here.
                LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();

                int lastPosition = lm.findLastVisibleItemPosition();

                if (adapter != null )
                {
                    // 마지막 아이템까지 스크롤했고 더 불러올 데이터가 있는 경우
                    if (lastPosition == adapter.getItemCount() - 1 && mPresenter.needMoreData())
                    {
                        // While onNetwork() returns true, neither prepareMoreLoad nor the page
                        // request runs, even though scroll state changes at the bottom can fire
                        // repeatedly. prepareMoreLoad always runs before the request.
                        if (!mPresenter.onNetwork())
                        {
                            mPresenter.prepareMoreLoad();
                            mPresenter.getFurnishBookList(false, mode, searchOption, strSearch);
                        }
                    }
                }
            }
        });

        vSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing search switches paging to search mode for the rest of this screen's
                // life and takes a snapshot of the keyword before reloading.
                mode = "search";
                strSearch = etSearchKeyword.getText().toString();

                mPresenter.getFurnishBookList(true, mode, searchOption, strSearch);
            }
        });

        // Spinner entries come from the ebook_furnish_search_item string array. The listener below
        // maps positions 0, 1 and 2 to title, author and publisher, so the array order must match.
        ArrayList<String> myArrayList =  new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.ebook_furnish_search_item)));

        CustomSpinnerAdapter adapterSearch = new CustomSpinnerAdapter(this, R.layout.common_spinner_item_layout,  myArrayList);
        spnSearchOption.setAdapter(adapterSearch);
        spnSearchOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Any position above 2 leaves searchOption unchanged.
                switch(position)
                {
                    case 0:
                    {
                        searchOption = "title";
                        break;
                    }
                    case 1:
                    {
                        searchOption = "author";
                        break;
                    }
                    case 2:
                    {
                        searchOption = "publisher";
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With no selection, searching falls back to the title field.
                searchOption = "title";
            }
        });
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showNoDataMsg() {
        tvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoDataMsg() {
        tvNoData.setVisibility(View.GONE);
    }

    /**
     * Holds the book rows and plays both adapter contract roles for the presenter. The books list
     * stays null until the first addItems call.
     */
    private class FurnishBookAdapter extends RecyclerView.Adapter implements FurnishBookAdapterContract.Model, FurnishBookAdapterContract.View {

        private Context context             = null;
        private ArrayList<FurnishBook> books    = null;

        /**
         * Row view types: a non-null book gets TYPE_ITEM and the null placeholder gets
         * TYPE_FOOTER.
         */
        public static final int TYPE_ITEM   = 0;
        public static final int TYPE_FOOTER = 1;

        public FurnishBookAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every view type other than TYPE_ITEM, not only TYPE_FOOTER, is inflated as the
            // footer layout.
            if (viewType == TYPE_ITEM) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.furnish_book_item, parent, false);

                return new BookHolder(view);
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.list_footer2, parent, false);

                return new FooterViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // null 항목은 목록 하단의 로딩 footer
            return (books.get(position) != null ? TYPE_ITEM : TYPE_FOOTER);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Guard against a null holder; the call then leaves the row untouched.
            if(holder == null) {
                return;
            }

            // Footer rows fall through this check and get no data bound.
            if (holder instanceof BookHolder) {

                BookHolder bookHolder = (BookHolder)holder;
                // The goods id is captured as a final local when the row is bound, so a tap opens
                // FurnishBookDetailActivity for the book shown at that moment. A recycled holder
                // gets a new listener on its next bind.
                final String goodsId = books.get(position).getGoodsId();


                bookHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(context, FurnishBookDetailActivity.class);
                        mIntent.putExtra("goodsId", goodsId);
                        startActivity(mIntent);
                    }
                });

                // The cover view is tagged with the same thumbnail URL that is handed to
                // displayImage below.
                bookHolder.ivBookCover.setTag(books.get(position).getThumbnail());

                // The shared ImageManager lives in a static AppUtility field. It is created on the
                // first bound row if no other code has set it, and reused for later rows.
                if ( AppUtility.imageManager == null ) {
                    AppUtility.imageManager = new ImageManager(context);
                }

                // The cast to Activity holds because the adapter is constructed with the activity
                // itself as its context.
                AppUtility.imageManager.displayImage(books.get(position).getThumbnail(), (Activity)context, bookHolder.ivBookCover);

                // Example: category "소설" and name "ABC" give "[소설]ABC". The next lines give
                // "author|publisher" and "보유권수 : 3권, 신청권수 : 1권". Fields are strings, so a missing
                // value prints as "null".
                bookHolder.tvTitle.setText("[" + books.get(position).getMainCateName() + "]" + books.get(position).getPdName());
                bookHolder.tvAuthor.setText(books.get(position).getAuthor() + "|" + books.get(position).getPublisher());
                bookHolder.tvCountInfo.setText("보유권수 : " + books.get(position).getOrderCnt() + "권, 신청권수 : " + books.get(position).getHopeCnt() + "권");
            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 before any items are added, so the RecyclerView shows no rows until the
            // first load.
            return (books == null ? 0 : books.size());
        }

        @Override
        public void notifyAdapter() {
            notifyDataSetChanged();
        }

        @Override
        public void notifyItemInsert(int position) {
            // A position of -1 means the last row. Example: after appending to make 5 rows, it
            // notifies an insert at position 4.
            if ( position == -1 ) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemInserted(position);
            }
        }

        @Override
        public void notifyItemRemove(int position) {
            notifyItemRemoved(position);
        }

        /**
         * Appends only and never replaces; clearItem must run first for a fresh list. A null
         * argument appends one null entry, which getItemViewType renders as the footer.
         */
        @Override
        public void addItems(ArrayList<FurnishBook> items) {
            if ( books == null ) {
                books = new ArrayList<FurnishBook>();
            }

            if ( items == null ) {
                books.add(null);
            } else {
                books.addAll(items);
            }
        }

        @Override
        public void removeItems(int position) {
            if ( books != null ) {
                // Removes by index; an out-of-range position throws IndexOutOfBoundsException.
                books.remove(position);
            }
        }

        @Override
        public void clearItem() {
            // The list is emptied but kept, so getItemCount returns 0 rather than treating it as
            // not yet created.
            if ( books != null ) {
                books.clear();
            }
        }

        public class BookHolder extends RecyclerView.ViewHolder {
            private final ImageView ivBookCover;
            private final TextView tvTitle;
            private final TextView tvAuthor;
            private final TextView tvCountInfo;

            public BookHolder(View v) {
                super(v);
                ivBookCover  = (ImageView)v.findViewById(R.id.book_cover);
                tvTitle      = (TextView)v.findViewById(R.id.book_title);
                tvAuthor     = (TextView)v.findViewById(R.id.author_publisher);
                tvCountInfo  = (TextView)v.findViewById(R.id.count_info);
            }
        }

        /**
         * Footer row holder; it only keeps a reference to the inflated list_footer2 view.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder
        {
            public View v;

            public FooterViewHolder(View v) {
                super(v);

                this.v = v;
            }
        }
    }
}
