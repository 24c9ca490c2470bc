/*
 * Builds a game's summary page: preview images, server opening times, description and welfare
 * texts, claimable gifts, and a VIP price table. onCreate reads the game from the arguments that
 * newInstance stored. onViewCreated fills the static sections straight from that game and hides
 * any section whose text or list is empty. The first lazy load then requests opening times and
 * gifts. Each of those sections has a loading view and a message that becomes a retry control
 * after a failure. Gift claims go to login when signed out; otherwise the claim calls the API,
 * marks the gift as received and opens a dialog with the gift number.
 */
package com.briredor.ui.game.detail.summary;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.hymane.expandtextview.ExpandTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.GameApi;
import com.briredor.app.UserManager;
import com.briredor.bean.GameInfo;
import com.briredor.bean.Gift;
import com.briredor.bean.GiftNumber;
import com.briredor.bean.OpenTableInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.dialog.GiftNumberDialog;
import com.briredor.ui.LazyFragment;
import com.briredor.ui.image.preview.ImagePreviewStarter;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.ContentLoadingView;
import com.briredor.widget.ListDividerDecoration;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class GameSummaryFragment extends LazyFragment {

    /**
     * Read in onCreate from the "game_info" argument. onViewCreated and every request use it, so
     * the fragment must be created through newInstance.
     */
    private GameInfo gameInfo;

    private RecyclerView previewImageList;

    private LinearLayout openTableFrame;
    private ContentLoadingView openTableLoading;
    /**
     * Hidden while opening times load. After a failure it shows the retry text and reloads when
     * tapped.
     */
    private TextView noOpenTableInfo;
    private RecyclerView openTableList;

    private LinearLayout summaryFrame;
    private ExpandTextView summaryText;

    private LinearLayout btWelfareFrame;
    private ExpandTextView btWelfareText;

    private LinearLayout rechargeWelfareFrame;
    private ExpandTextView rechargeWelfareText;

    private LinearLayout bigGiftFrame;
    private ContentLoadingView bigGiftLoading;
    /**
     * Serves the same role as noOpenTableInfo, but for the gift list: hidden while loading, a
     * retry control after a failure.
     */
    private TextView noBigGift;
    private RecyclerView bigGiftList;

    private LinearLayout vipPriceFrame;
    private TextView noVipPriceTable;
    private RecyclerView vipPriceList;

    private SummaryImageAdapter imageAdapter;
    private OpenTableListAdapter openTableAdapter;
    private GiftListAdapter giftAdapter;

    /**
     * Glide manager bound to this fragment, used for the preview images.
     */
    private RequestManager requestManager;

    /**
     * Puts the game in the arguments bundle under "game_info", where onCreate reads it back.
     */
    public static GameSummaryFragment newInstance(GameInfo gameInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("game_info", gameInfo);
        GameSummaryFragment fragment = new GameSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gameInfo = getArguments().getParcelable("game_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_detail_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.previewImageList = view.findViewById(R.id.preview_image_list);

        this.openTableFrame = view.findViewById(R.id.open_table_info_frame);
        this.openTableLoading = view.findViewById(R.id.open_table_info_loading);
        this.noOpenTableInfo = view.findViewById(R.id.no_open_table_info);
        this.openTableList = view.findViewById(R.id.open_table_info_lilst);

        this.summaryFrame = view.findViewById(R.id.game_summary_frame);
        this.summaryText = view.findViewById(R.id.game_summary);

        this.btWelfareFrame = view.findViewById(R.id.bt_welfare_frame);
        this.btWelfareText = view.findViewById(R.id.bt_welfare);

        this.rechargeWelfareFrame = view.findViewById(R.id.recharge_welfare_frame);
        this.rechargeWelfareText = view.findViewById(R.id.recharge_welfare);

        this.bigGiftFrame = view.findViewById(R.id.game_big_gift_frame);
        this.bigGiftLoading = view.findViewById(R.id.game_big_gift_loading);
        this.noBigGift = view.findViewById(R.id.no_game_big_gift);
        this.bigGiftList = view.findViewById(R.id.game_big_gift_lilst);

        this.vipPriceFrame = view.findViewById(R.id.vip_price_table_frame);
        this.noVipPriceTable = view.findViewById(R.id.no_vip_price_table);
        this.vipPriceList = view.findViewById(R.id.vip_price_list);


        requestManager = Glide.with(this);

        // Nested scrolling is off, so this horizontal strip does not join the scrolling of any
        // parent that supports nested scrolling.
        previewImageList.setNestedScrollingEnabled(false);
        previewImageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        previewImageList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5f), 0));
        // The image list comes straight from the game info; no request is made for the previews.
        imageAdapter = new SummaryImageAdapter(requestManager, gameInfo.getImageList());
        BaseQuickAdapterObservables.itemClicks(imageAdapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        List<String> images = imageAdapter.getData();
                        // Ignores clicks whose position is outside the current image list, so the
                        // preview never opens at an index that does not exist.
                        if (images.isEmpty() || event.position >= images.size()) {
                            return;
                        }
                        previewImages(images, event.position);
                    }
                });
        previewImageList.setAdapter(imageAdapter);
        imageAdapter.bindToRecyclerView(previewImageList);

        // Tapping the retry text reloads opening times, at most once per 500 ms. It is only
        // tappable while visible, which loadOpenTables undoes at its start.
        RxView.clicks(noOpenTableInfo)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        loadOpenTables();
                    }
                });
        openTableList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        openTableAdapter = new OpenTableListAdapter();
        openTableList.setAdapter(openTableAdapter);

        // A section with empty text is removed from the layout entirely instead of showing an
        // empty expandable view. The same rule applies to BT welfare and recharge welfare below.
        if (TextUtils.isEmpty(gameInfo.getAppDescription())) {
            this.summaryFrame.setVisibility(View.GONE);
        } else {
            summaryText.setContent(gameInfo.getAppDescription());
        }

        if (TextUtils.isEmpty(gameInfo.getBtWelfare())) {
            this.btWelfareFrame.setVisibility(View.GONE);
        } else {
            btWelfareText.setContent(gameInfo.getBtWelfare());
        }

        if (TextUtils.isEmpty(gameInfo.getPayWelfare())) {
            this.rechargeWelfareFrame.setVisibility(View.GONE);
        } else {
            rechargeWelfareText.setContent(gameInfo.getPayWelfare());
        }


        RxView.clicks(noBigGift)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        loadGifts();
                    }
                });
        bigGiftList.setLayoutManager(new LinearLayoutManager(getContext()));
        bigGiftList.addItemDecoration(new ListDividerDecoration(getDrawableRes(R.drawable.divider_space_1dp_eee)));
        giftAdapter = new GiftListAdapter();

        // Handles taps on the claim button and the instructions link of a gift row. Login is
        // checked first, so signed-out users reach neither the claim nor the instructions.
        BaseQuickAdapterObservables.itemChildClicks(giftAdapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        if (!UserManager.isLoggedIn()) {
                            navigateToLogin();
                            return;
                        }
                        //点击领取
                        Gift gift = giftAdapter.getItem(event.position);
                        if (gift == null) {
                            return;
                        }

                        // The view id picks the action; a child click from any other view does
                        // nothing.
                        switch (event.view.getId()) {
                            //领取礼包
                            case R.id.get_gift:
                                receiveGift(gift);
                                break;
                            case R.id.instructions:
                                // Shows the gift's instructions in a dialog titled with the gift
                                // detail string, under its own tag.
                                showDialogWithTag(getString(R.string.gift_detail), gift.getGiftInstructions(), "gift_instructions_dialog");
                                break;
                        }
                    }
                });

        bigGiftList.setAdapter(giftAdapter);

        // An absent or empty price list hides the whole VIP section. Otherwise the first row is a
        // header with the level and currency labels, followed by one row per valid entry.
        List<String> priceTable = gameInfo.getVipPriceContent();
        if (priceTable == null || priceTable.isEmpty()) {
            vipPriceFrame.setVisibility(View.GONE);
        } else {
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            vipPriceList.setLayoutManager(layoutManager);
            List<VipPriceItem> priceItemRows = new ArrayList<>();
            priceItemRows.add(new VipPriceItem(true, getString(R.string.vip_level), getString(R.string.rmb)));
            for (String content : priceTable) {
                // each entry is "level|price"
                String[] parts = content.split("\\|");
                if (parts.length< 2) {
                    continue;
                }
                priceItemRows.add(new VipPriceItem(false, parts[0], parts[1]));
            }
            vipPriceList.addItemDecoration(new ListDividerDecoration(getDrawableRes(R.drawable.divider_space_1dp_eee)));
            vipPriceList.setAdapter(new VipPriceAdapter(priceItemRows));
        }
    }

    private void previewImages(List<String> images, int position) {
        new ImagePreviewStarter.Builder(this)
                .setImagesAndIndex(images, position)
                .build()
                .start();
    }

    private void navigateToLogin() {
        openActivity(LoginActivity.class);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Opening times and gifts are requested together on the first lazy load. Each updates only
        // its own section.
        loadOpenTables();
        loadGifts();
    }

    private void loadOpenTables() {
        // The retry text is hidden before loading starts, so it cannot be tapped again while this
        // request runs.
        this.noOpenTableInfo.setVisibility(View.GONE);
        this.openTableLoading.show();
        GameApi.getOpenTables(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<OpenTableInfo>>>() {
                    @Override
                    public void onNext(BaseResult<List<OpenTableInfo>> result) {
                        showOpenTables(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        openTableLoading.hide();
                        noOpenTableInfo.setText(R.string.retry);
                        noOpenTableInfo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showOpenTables(BaseResult<List<OpenTableInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<OpenTableInfo>>() {
            @Override
            public void onSuccess(List<OpenTableInfo> data) {
                openTableLoading.hide();
                if (data == null || data.isEmpty()) {
                    // An empty successful result hides the whole opening-times frame, including
                    // the retry text, so the section stays gone for this view.
                    openTableFrame.setVisibility(View.GONE);
                } else {
                    openTableAdapter.setNewData(data);
                }
            }

            @Override
            public void onError(int code, String error) {
                showShortToast(error);
                openTableLoading.hide();
                // A server-reported error shows its message and then offers retry, the same as a
                // network failure.
                noOpenTableInfo.setText(R.string.retry);
                noOpenTableInfo.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadGifts() {
        this.noBigGift.setVisibility(View.GONE);
        this.bigGiftLoading.show();
        GameApi.getGifts(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<Gift>>>() {
                    @Override
                    public void onNext(BaseResult<List<Gift>> result) {
                        showGifts(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        bigGiftLoading.hide();
                        noBigGift.setText(R.string.retry);
                        noBigGift.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showGifts(BaseResult<List<Gift>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> data) {
                bigGiftLoading.hide();
                if (data == null || data.isEmpty()) {
                    // As with opening times, no gifts hides the whole gift section.
                    bigGiftFrame.setVisibility(View.GONE);
                } else {
                    giftAdapter.setNewData(data);
                }
            }

            @Override
            public void onError(int code, String error) {
                showShortToast(error);
                bigGiftLoading.hide();
                noBigGift.setText(R.string.retry);
                noBigGift.setVisibility(View.VISIBLE);
            }
        });
    }

    private void receiveGift(Gift gift) {
        // Asks the server for a card number for this gift. A network failure is only logged and
        // leaves the row unchanged.
        GameApi.getGiftCardNo(gift.getGiftId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<GiftNumber>>() {
                    @Override
                    public void onNext(BaseResult<GiftNumber> result) {
                        onGiftReceived(gift, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void onGiftReceived(Gift gift, BaseResult<GiftNumber> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<GiftNumber>() {
            @Override
            public void onSuccess(GiftNumber data) {
                //更新礼包状态
                List<Gift> data2 = giftAdapter.getData();
                for (int i = 0; i < data2.size(); i++) {
                    // The gift's state is set only if the gift is still found in the current list
                    // by equality, and only that row is redrawn. Received state 1 disables the
                    // claim button in GiftListAdapter.
                    if (Objects.equals(gift, data2.get(i))) {
                        gift.setGetGiftState(1);
                        giftAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                // The gift number dialog opens on every success, whether or not the row was found.
                showGiftSuccessDialog(data);
            }

            @Override
            public void onError(int code, String error) {
                showShortToast(error);
            }
        });
    }

    private void showGiftSuccessDialog(GiftNumber giftNumber) {
        // Uses the child fragment manager, so the dialog is owned by this fragment.
        GiftNumberDialog.newInstance(giftNumber)
                .show(getChildFragmentManager(), "get_gift_success_dialog");
    }
}
