/*
 * Shows one of three game-list tabs, picked by the FRAGMENT_MARK argument: a recommended tab with
 * a rotating banner pager, dot indicators and a shortcut header row, and two plain lists. Each tab
 * fetches its first page of GameItem records through GetDataImpl on a background AsyncTask, then
 * builds a MyListAdapter and an LvOnScrollListener on the main thread. The scroll listener marks
 * visible rows as installed or not when scrolling stops, and fetches the next page at the bottom
 * of the list, sharing the page, isInLast and per-tab list fields with the loaders. lanmu, set in
 * initView before any loading starts, decides which of those fields the shared click and paging
 * code uses. The banner is advanced by a scheduled executor that posts NAV_CUT to a main-thread
 * handler, and onDestroyView shuts that executor down.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.activity.GameDetailActivity;
import com.dy.game.activity.HomeSortListActivity;
import com.dy.game.activity.HomepageGiftBagActivity;
import com.dy.game.activity.HomepageHomeActivity;
import com.dy.game.activity.HomepageMyGameActivity;
import com.dy.game.activity.HomepageWayActivity;
import com.dy.game.activity.HomepageWebGameActivity;
import com.dy.game.adapter.HomeFragmentAdapter;
import com.dy.game.adapter.MyListAdapter;
import com.dy.game.entity.GameItem;
import com.dy.game.entity.ImgNav;
import com.dy.game.util.DimensionUtil;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;
import com.dy.game.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment {
    /**
     * Message code that the banner timer sends and the handler matches to move the pager.
     */
    private static final int NAV_CUT = 20;
    protected static final String TAG = "HomeFragment";
    /**
     * Dot indicator views, one per banner image, in the same order as the pager pages, so a page
     * index is also a dot index.
     */
    private List<View> views;
    /**
     * Prebuilt banner pages; ImgPageAdapter hands out these same instances and never creates new
     * ones.
     */
    private List<ImageView> imgs;
    private ViewPager vp_nav_img;
    private ImgPageAdapter nav_pageradapter;
    private LinearLayout ll_content_spot;
    private MyPagerListener mypageListener;
    /**
     * Dot that is currently highlighted, so onPageSelected can turn it gray again.
     */
    private int preIndex = 0;
    /**
     * Page the timer will show next; the timer thread writes it, the handler reads it, and a
     * manual swipe resets it.
     */
    private int nextIndex = 0;
    private List<ImgNav> imgNavs;
    /**
     * Whatever is injected here is overwritten by the findViewById call in recommend.
     */
    @ViewInject(R.id.lv_recommand)
    private PullToRefreshListView lv_recommend;
    /**
     * Inner ListView of the pull-to-refresh wrapper; headers and the footer are added to and
     * removed from this view, not the wrapper.
     */
    private ListView mListView;
    private ListView lv_online;
    private ListView lv_single;
    private Context ctx;
    /**
     * Tab index from initView: 0 recommended, 1 single, 2 online; the paging and click code switch
     * on it.
     */
    private int lanmu;
    /**
     * Each loader and each paging fetch replaces the whole list object held in these fields.
     */
    private List<GameItem> gi_recommands;
    private List<GameItem> gi_onlines;
    private List<GameItem> gi_singles;
    private MyListAdapter mla_recomand;
    private MyListAdapter mla_online;
    private MyListAdapter mla_single;
    /**
     * Loading footer, added only when a first page holds at least 8 items and removed once
     * isInLast is set.
     */
    private View lv_footer_loadding;
    /**
     * For tabs 1 and 2 this is the next page to fetch (1, then 2 after the first load); for the
     * recommended tab it is the last page fetched, since that tab asks for page + 1 and then
     * increments.
     */
    private int page = 1;
    /**
     * Becomes true when a fetched page is null or its size isn't a multiple of 8; while true no
     * more pages are requested, and only a pull-to-refresh resets it.
     */
    private boolean isInLast = false;
    private LinearLayout mygame;
    private LinearLayout webgame;
    private LinearLayout giftbag;
    private LinearLayout activity;
    private LinearLayout help;
    private LinearLayout home;
    private ScheduledFuture scheduledFuture;
    private ScheduledExecutorService navTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Defers entirely to BaseFragment, which is expected to call initView to build the tab.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the recommended tab: inflates the list layout, the banner header and the shortcut
     * header, wires the shortcut buttons and pull-to-refresh, and starts initData_recommand to
     * fill the banner and list.
     */
    private View recommend(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.ttw_home_recommand, null);
        ViewUtils.inject(view);
        View view_vp = inflater.inflate(R.layout.ttw_home_recommand_vp, null);
        View v = inflater.inflate(R.layout.home_pagehead, null);
        mygame = (LinearLayout) v.findViewById(R.id.homepage_mygame);
        mygame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HomepageMyGameActivity.class);
                startActivity(i);
            }
        });
        ll_content_spot = (LinearLayout) view_vp.findViewById(R.id.ll_content_spot);
        lv_recommend = (PullToRefreshListView) view.findViewById(R.id.lv_recommand);
        vp_nav_img = (ViewPager) view_vp.findViewById(R.id.vp_nav_img);
        /* loadding */
        content = view.findViewById(R.id.content);
        loading = view.findViewById(R.id.loading);
        iv_loading = view.findViewById(R.id.iv_loadding);

        mListView = lv_recommend.getRefreshableView();

        // Both headers go on before any adapter is set, which older platform versions require;
        // with the refresh header this puts three rows above the first game.
        mListView.addHeaderView(view_vp);
        mListView.addHeaderView(v);
        // Only created here; initData_recommand adds it once the first page has at least 8 items.
        lv_footer_loadding = inflater.inflate(R.layout.xy_lv_footer_loadding, null);
        initData_recommand();

        webgame = (LinearLayout) v.findViewById(R.id.homepage_classify);
        webgame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent n = new Intent(getActivity(), HomepageWebGameActivity.class);
                startActivity(n);
            }
        });
        giftbag = (LinearLayout) v.findViewById(R.id.homepage_ranking_list);
        giftbag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent t = new Intent(getActivity(), HomepageGiftBagActivity.class);
                startActivity(t);
            }
        });
        activity = (LinearLayout) v.findViewById(R.id.homepage_activity);
        activity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent q = new Intent(getActivity(), HomepageWayActivity.class);
                startActivity(q);
            }
        });
        help = (LinearLayout) v.findViewById(R.id.homepage_open_list);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sort list screen receives this type code and its display name as extras.
                int type = 13;
                String typename ="辅助";
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("typename", typename);
                intent.setClass(ctx, HomeSortListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        home = (LinearLayout) v.findViewById(R.id.homepage_home);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent t = new Intent(getActivity(), HomepageHomeActivity.class);
                startActivity(t);
            }
        });

        // Pull-to-refresh reloads page 1 of the recommended list and rebuilds its adapter and
        // scroll listener; the banner is not reloaded.
        lv_recommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Timestamp for the "last updated" label, formatted for the current locale as an
                // abbreviated date and time.
                String str = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
                lv_recommend.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                lv_recommend.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                lv_recommend.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + str);

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        // The shown rows are dropped on the main thread, where the adapter is told.
                        if (gi_recommands != null && mla_recomand != null) {
                            gi_recommands.clear();
                            mla_recomand.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Resetting page and isInLast here lets scroll paging start over from page
                        // 2 after a refresh, even if an earlier fetch had hit the last page.
                        page = 1;
                        isInLast = false;
                        gi_recommands = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);

                        Log.e("data", "yema:" + page);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                        // The footer is always removed first so a refresh that adds it again never
                        // stacks two copies; for example a refresh returning 5 items leaves no
                        // footer at all.
                        mListView.removeFooterView(lv_footer_loadding);

                        /* 第一页不能小于8个 */
                        if (gi_recommands != null && gi_recommands.size() >= 8) {
                            mListView.addFooterView(lv_footer_loadding);
                        }
                        /* listview data */
                        mla_recomand = new MyListAdapter(gi_recommands, ctx);
                        lv_recommend.setAdapter(mla_recomand);
                        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                // The list reports positions that count the refresh header, banner
                                // and shortcuts; the first game sits at 3, becomes 2 here, and
                                // onitemclick subtracts 2 more to reach index 0.
                                onitemclick(position - 1, gi_recommands, true);
                            }
                        });
                        lv_recommend
                                .setOnScrollListener(new LvOnScrollListener(mla_recomand, mListView,
                                        gi_recommands, true));
                        // Closes the pull-to-refresh header once the new data is shown.
                        lv_recommend.onRefreshComplete();

                    }
                }.execute();
            }
        });

        return view;
    }

    /**
     * Builds the single-game tab: shows the loading view, fetches page 1 in the background
     * (leaving page at 2), then installs the adapter, footer and scroll listener.
     */
    private View single(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.ttw_home_single, null);
        /* loadding */
        content = view.findViewById(R.id.content);
        loading = view.findViewById(R.id.loading);
        iv_loading = view.findViewById(R.id.iv_loadding);

        lv_single = (ListView) view.findViewById(R.id.lv_single);
        lv_footer_loadding = inflater.inflate(R.layout.xy_lv_footer_loadding, null);

        showloadding();

        /* load data from server */
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                gi_singles = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);

                Log.e("single", "yema:" + page);
                page++;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissloadding();

                // The 8-item threshold matches the page size the scroll listener assumes when
                // deciding if a page was the last.
                if (gi_singles != null && gi_singles.size() >= 8) {
                    lv_single.addFooterView(lv_footer_loadding);
                }
                mla_single = new MyListAdapter(gi_singles, ctx);
                lv_single.setAdapter(mla_single);
                lv_single.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This list has no header rows, so the list position is already the item
                        // index.
                        onitemclick(position, gi_singles, false);

                    }
                });
                super.onPostExecute(result);
                lv_single.setOnScrollListener(new LvOnScrollListener(mla_single, lv_single,
                        gi_singles, false));

            }

        }.execute();

        return view;
    }

    /**
     * Builds the online-game tab the same way as single, using the online fields; page ends at 2
     * after the first fetch.
     */
    private View online(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.ttw_home_online, null);
        lv_online = (ListView) view.findViewById(R.id.lv_online);
        /* loadding */
        content = view.findViewById(R.id.content);
        loading = view.findViewById(R.id.loading);
        iv_loading = view.findViewById(R.id.iv_loadding);

        lv_footer_loadding = inflater.inflate(R.layout.xy_lv_footer_loadding, null);

        showloadding();

        /* load data from server */
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                gi_onlines = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);

                Log.e("online", "yema:" + page);
                page++;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissloadding();

                if (gi_onlines != null && gi_onlines.size() >= 8) {
                    lv_online.addFooterView(lv_footer_loadding);
                }
                mla_online = new MyListAdapter(gi_onlines, ctx);
                lv_online.setAdapter(mla_online);
                lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // No header rows here either, so the position is passed unchanged.
                        onitemclick(position, gi_onlines, false);

                    }
                });
                super.onPostExecute(result);
                lv_online.setOnScrollListener(new LvOnScrollListener(mla_online, lv_online,
                        gi_onlines, false));
            }

        }.execute();

        return view;
    }

    /**
     * 推荐frgment 进度条；轮播图；listview first item
     */
    private void initData_recommand() {
        // The background step fetches the banner entries (with their bitmaps) and page 1 of the
        // game list; the main-thread step builds the dots, pages, adapter and listeners, then
        // starts the banner timer.
        showloadding();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                /** see if have nav */
                ImgNav[] imgnavs = GetDataImpl.getInstance(ctx).getHomeRecommandNav();
                // A null banner array from the server switches to four local placeholder images
                // instead.
                if (imgnavs != null) {

                    imgNavs = new ArrayList<ImgNav>();
                    for (int i = 0; i < imgnavs.length; i++) {
                        ImgNav img = imgnavs[i];
                        // A failed bitmap fetch is printed and the entry is still added, so dots
                        // and pages always match the number of entries returned.
                        try {
                            img.bm = ImageCache.getBitmap(img.imageurl, ctx);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imgNavs.add(img);
                    }
                    // Nulling the array slots after logging leaves imgNavs as the only holder of
                    // the entries.
                    for (int i = 0; i < imgnavs.length; i++) {

                        imgnavs[i] = null;
                        Logger.msg(TAG, " url:" + imgNavs.get(i).imageurl);

                    }
                } else {
                    /* local imgs */
                    imgNavs = new ArrayList<ImgNav>();
                    // Four placeholders built from one bundled drawable; nothing else on them is
                    // set here.
                    for (int i = 0; i < 4; i++) {
                        ImgNav img = new ImgNav();
                        img.bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ttw_defalut_big);
                        imgNavs.add(img);
                    }

                }

                /* load data from server */

                gi_recommands = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);

                Log.e("initData_recommand", "yema:" + page);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissloadding();
                // The dot list is created lazily and then appended to, one dot per banner entry.
                if (views == null) {
                    views = new ArrayList<View>();
                }

                /* 导航图片的轮播 */
                for (int i = 0; i < imgNavs.size(); i++) {
                    View view = new View(ctx);
                    // Each dot is 8dp wide with a 6dp left margin, both converted to pixels by
                    // DimensionUtil.dip2px.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            DimensionUtil.dip2px(ctx, 8), ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = DimensionUtil.dip2px(ctx, 6);
                    view.setLayoutParams(lp);
                    // Only the first dot starts highlighted because the pager opens on page 0,
                    // which is also preIndex's starting value.
                    view.setBackgroundResource(i == 0 ? R.drawable.ttw_circle_out
                            : R.drawable.ttw_gray_circle);
                    ll_content_spot.addView(view);
                    views.add(view);
                }
                imgs = new ArrayList<ImageView>();
                for (int i = 0; i < imgNavs.size(); i++) {
                    ImageView iv = new ImageView(ctx);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageBitmap(imgNavs.get(i).bm);

                    // The pager click handler reads this tag and treats "0" as having no detail
                    // page.
                    iv.setTag(imgNavs.get(i).gameid);
                    imgs.add(iv);

                }

                Logger.msg(TAG, "get Imageviews Num:___>" + imgs.size());
                nav_pageradapter = new ImgPageAdapter();
                vp_nav_img.setAdapter(nav_pageradapter);
                mypageListener = new MyPagerListener();
                // The page listener must be in place before changePic starts so timer moves also
                // update the dots.
                vp_nav_img.setOnPageChangeListener(mypageListener);
                /**
                 * 如果第一页没有填满则不添加footer
                 */
                if (gi_recommands != null && gi_recommands.size() >= 8) {
                    mListView.addFooterView(lv_footer_loadding);
                }

                mla_recomand = new MyListAdapter(gi_recommands, ctx);
                // The adapter goes on only after both headers were added in recommend.
                lv_recommend.setAdapter(mla_recomand);
                /* setonitemclick listener */
                lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onitemclick(position - 1, gi_recommands, true);
                    }
                });

                /**
                 * listview on scroll 监听
                 */
                lv_recommend.setOnScrollListener(new LvOnScrollListener(mla_recomand, mListView,
                        gi_recommands, true));

                // Started last, once imgNavs and the pager adapter exist, because every timer tick
                // reads imgNavs.size().
                changePic();
                // Ends any refresh indicator that is still showing once this first load finishes.
                lv_recommend.onRefreshComplete();
            }

        }.execute();

    }

    /**
     * this is faster list anim
     * 
     * @return
     */
    private LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 100.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(200);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * Serves the prebuilt ImageViews in imgs: instantiateItem adds the stored view and returns it
     * as the page key, which is why isViewFromObject compares by identity.
     */
    private class ImgPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports zero pages until initData_recommand has built imgs.
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imgs.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            /** iv set tag */
            final ImageView iv = imgs.get(position);
            // The click listener is set again each time a page is instantiated, replacing the
            // previous one on the same view.
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkImpl.isNetWorkConneted(ctx)) {
                        Toast.makeText(ctx, "网络连接错误，请检查网络连接状态！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The tag is the banner entry's gameid; "0" means the tap opens nothing.
                        String str = v.getTag().toString();
                        if (!str.equals("0")) {
                            Intent intent_detail = new Intent(ctx, GameDetailActivity.class);
                            intent_detail.putExtra("gamedetail_gameid", str);
                            // ctx is the application context, and starting an activity from a
                            // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                            intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent_detail);
                        }
                    }
                }
            });
            ((ViewPager) container).addView(iv, 0);
            return iv;
        }

    }

    /**
     * Keeps the dot indicators and the timer's index in step with the page actually shown, whether
     * a swipe or the timer changed it.
     */
    private class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // The new dot is lit and the previously lit dot is grayed, using preIndex from the
            // last call.
            views.get(position).setBackgroundResource(R.drawable.ttw_circle_out);
            views.get(preIndex).setBackgroundResource(R.drawable.ttw_gray_circle);
            preIndex = position;
            // Syncing nextIndex means the timer continues from a swiped page; after a swipe to
            // page 2 of 4, the next tick shows page 3.
            nextIndex = position;
        }

    }

    /**
     * item onclick listener
     * 
     * @param position
     * @param gis
     * @param isRecommend
     */
    private void onitemclick(int position, List<GameItem> gis, boolean isRecommend) {
        if (!NetworkImpl.isNetWorkConneted(ctx)) {
            Toast.makeText(ctx, "网络连接错误，请检查网络连接状态！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                GameItem gi = null;
                switch (lanmu) {
                case 0:
                    // The recommended tab has the banner and shortcut rows above its games, so 2
                    // more is taken off here; a tap on the first game arrives as 2 and becomes 0.
                    gi = (GameItem) mla_recomand.getItem(position - 2);
                    System.out.println("gi=========================" + gi);
                    break;
                case 1:
                    gi = (GameItem) mla_single.getItem(position);
                    break;
                case 2:
                    gi = (GameItem) mla_online.getItem(position);
                    break;
                default:
                    break;
                }
                Logger.msg(TAG, gi.gameid + "____");
                // A gameid of 0 marks a game under maintenance: a toast is shown and no detail
                // screen opens.
                if (gi.gameid == 0) {
                    Toast.makeText(ctx, "抱歉！该游戏正在维护", Toast.LENGTH_SHORT).show();
                } else {
                    Logger.msg(TAG, "onitemclick:");
                    Intent intent_detail = new Intent(ctx, GameDetailActivity.class);
                    intent_detail.putExtra("gamedetail_gameid", gi.gameid + "");
                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                    // set above.
                    ctx.startActivity(intent_detail);
                    // The slide-in and slide-out animations are applied on the hosting activity,
                    // not on ctx.
                    getActivity().overridePendingTransition(R.anim.act_in, R.anim.act_out);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One instance per list: it toggles the adapter's scrolling flag, tags visible rows by install
     * state when scrolling stops, and loads the next page once the list is idle at the bottom.
     */
    private class LvOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Refreshed by every onScroll call and read when scrolling becomes idle.
         */
        private boolean isScrollOnBottom = false;
        private MyListAdapter mla;
        private ListView lv;
        /**
         * The list object captured when the listener was created; paging replaces the tab field,
         * not this reference.
         */
        private List<GameItem> gis;
        private boolean isRecommand;

        public LvOnScrollListener(MyListAdapter mla, ListView lv, List<GameItem> gis, boolean flag) {
            super();
            this.mla = mla;
            this.lv = lv;
            this.gis = gis;
            isRecommand = flag;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {

            /* 不滚动 */
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Tells the adapter scrolling has stopped; the touch and fling cases below set it
                // back to true.
                if (mla != null) {
                    mla.setIsScroll(false);
                }
                // Child i of the ListView is adapter position firstVisible + i; taking away the
                // header count turns that into an index in gis.
                int startindex = lv.getFirstVisiblePosition();
                int count = lv.getChildCount();
                for (int i = 0; i < count; i++) {
                    /* 获取当前position */
                    int currentpostion = startindex + i;
                    try {
                        /* 列表的头部（推荐页含刷新头）不对应游戏 */
                        GameItem gi = gis.get(currentpostion - lv.getHeaderViewsCount());
                        View viewchildren = lv.getChildAt(i);
                        TextView tv_download = (TextView) viewchildren
                                .findViewById(R.id.tv_download);
                        /**
                         * 判断包名是否存在即可
                         */
                        if (Util.isInstall(ctx, gi.baoming)) {
                            tv_download.setTag(R.string.iv_open, "open");
                        } else {
                            tv_download.setTag(R.string.iv_open, "download");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                /* 获取新数据 */
                if (isScrollOnBottom && isInLast == false) {
                    /* load data from server */
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            switch (lanmu) {
                            case 0:
                                // This tab asks for page + 1 because its page field holds the last
                                // page loaded; after the first load page is 1, so this fetches 2
                                // and page becomes 2.
                                gi_recommands = GetDataImpl.getInstance(ctx).getGameItems(lanmu,
                                        page + 1);

                                Log.e("tuijian", "yema:" + page);
                                if (gi_recommands != null) {
                                    // A full page of 8, 16 and so on means more may follow; 5
                                    // items marks the end. An empty list has size 0, which is a
                                    // multiple of 8, so it doesn't set isInLast.
                                    isInLast = (gi_recommands.size() % 8 == 0) ? false : true;
                                } else {
                                    isInLast = true;
                                }

                                break;
                            case 1:
                                // These tabs already hold the next page number; after the first
                                // load page is 2, so this fetches page 2 and page becomes 3.
                                gi_singles = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);

                                Log.e("danji", "yema:" + page);
                                if (gi_singles != null) {
                                    isInLast = (gi_singles.size() % 8 == 0) ? false : true;

                                } else {
                                    isInLast = true;
                                }
                                break;
                            case 2:
                                gi_onlines = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);

                                Log.e("wangyou", "yema:" + page);
                                if (gi_onlines != null) {
                                    isInLast = (gi_onlines.size() % 8 == 0) ? false : true;

                                } else {
                                    isInLast = true;
                                }
                                break;
                            default:
                                break;
                            }
                            // Runs for every tab, so each fetch moves the shared counter by
                            // exactly one.
                            page++;
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {

                            // Runs on the main thread, so footer and adapter changes are allowed
                            // here.
                            super.onPostExecute(result);
                            switch (lanmu) {
                            case 0:
                                // Once the last page is reached the loading footer goes away, and
                                // later bottom scrolls don't fetch again.
                                if (isInLast) {
                                    mListView.removeFooterView(lv_footer_loadding);
                                }
                                // The adapter gets the newly fetched list object through setList.
                                mla_recomand.setList(gi_recommands);
                                break;
                            case 1:
                                if (isInLast) {
                                    lv_single.removeFooterView(lv_footer_loadding);
                                }
                                mla_single.setList(gi_singles);
                                break;
                            case 2:
                                if (isInLast) {
                                    lv_online.removeFooterView(lv_footer_loadding);
                                }
                                mla_online.setList(gi_onlines);
                                break;
                            }
                        }

                    }.execute();
                }

                break;
            /* 手指拖动滚动 */
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            /* 滚动做出了抛的动作 */
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // Touch scrolls and flings both mark the adapter as scrolling.
                if (mla != null) {
                    mla.setIsScroll(true);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            Logger.msg(
                    TAG,
                    "firstVisibleItem:" + firstVisibleItem + "visibleItemCount:" + visibleItemCount
                            + "  totalItemCount:" + totalItemCount);
            // The counts include header and footer rows; with first 10, visible 6 and total 16 the
            // list is at the bottom.
            isScrollOnBottom = ((firstVisibleItem + visibleItemCount == totalItemCount) ? true
                    : false);

        }

    }

    // 切换当前显示的图片
 
    public  void changePic() {
        
        // The task runs on its own thread, so it only advances the index and posts NAV_CUT. The
        // page change itself runs in the handler on the main thread. The timer lives as long as
        // the view that started it.
        navTimer = Executors.newSingleThreadScheduledExecutor();
        // Each tick runs 5 seconds after the previous one ends, starting 5 seconds after this
        // call; with 4 images, nextIndex moves 0, 1, 2, 3 and then wraps back to 0.
        scheduledFuture = navTimer.scheduleWithFixedDelay(
                new Runnable() {
                   
                    @Override
                    public void run() {
                        /** 更新图片id */
                        nextIndex = nextIndex == imgNavs.size() - 1 ? 0 : nextIndex + 1;
                        // Only the message code travels; the handler reads nextIndex when the
                        // message is handled.
                        handler.sendEmptyMessage(NAV_CUT);
                    }
                }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * A Handler made with no arguments is bound to the looper of the thread that creates it, so
     * setCurrentItem runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NAV_CUT:
                vp_nav_img.setCurrentItem(nextIndex);
                break;
            }

        };
    };
    

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the recommended tab starts a timer, so the other tabs reach here with navTimer
        // null. Shutting down stops further periodic runs, because a scheduled executor by default
        // does not continue periodic tasks after shutdown.
        if (navTimer != null) {
            navTimer.shutdown();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View initView(LayoutInflater inflater) {

        // The application context is stored in ctx and used for the loaders, adapters and any
        // activity started through ctx.
        this.ctx = getActivity().getApplicationContext();

        View view;
        // getArguments must carry FRAGMENT_MARK; an unknown value leaves lanmu at 0 and returns a
        // null view.
        int position = getArguments().getInt(HomeFragmentAdapter.FRAGMENT_MARK);
        switch (position) {

        case 0:
            // lanmu is set before the builder runs because the builder's background task reads it
            // when it fetches.
            this.lanmu = 0;
            view = recommend(inflater);
            break;
        case 1:
            this.lanmu = 1;
            view = single(inflater);
            break;
        case 2:
            this.lanmu = 2;
            view = online(inflater);
            break;
        default:
            view = null;
            break;
        }
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

}
