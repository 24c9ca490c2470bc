/*
 * Shows a game's detail summary: preview images, open-table times, description and welfare texts,
 * a gift list and a VIP price table, all driven by a GameInfo passed in the fragment arguments.
 * newInstance stores the GameInfo, onCreate reads it back, and onViewCreated uses it without a
 * null check, so the fragment must be built through newInstance with a non-null game. Static
 * sections are filled or hidden in onViewCreated, while open tables and gifts are fetched from
 * GameApi in onDelayedShow. Each fetched section has a loading view and a label that becomes a
 * tap-to-retry button after a failure. Claiming a gift needs a logged-in user; otherwise the login
 * screen opens.
 */
package com.briredor.ui.subscribe.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.briredor.ui.BaseFragment;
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
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class GameSummaryFragment extends BaseFragment {

    /**
     * Stores the game under "game_info", the same key onCreate reads, so the two must change
     * together.
     */
    public static GameSummaryFragment newInstance(GameInfo gameInfo) {
        Bundle args = new Bundle();
        args.putParcelable("game_info", gameInfo);

        GameSummaryFragment fragment = new GameSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments in onCreate; stays null if the fragment was created without
     * arguments.
     */
    private GameInfo gameInfo;
    /**
     * Created in onViewCreated and shared with the preview image adapter for loading thumbnails.
     */
    private RequestManager glideRequests;

    private RecyclerView previewImageList;
    private PreviewImageAdapter imageAdapter;

    /**
     * Open-table section: the frame is hidden when the server returns no tables, the loading view
     * shows during a request, and noOpenTableInfo is shown with retry text after a failure and
     * reloads when tapped.
     */
    private LinearLayout openTableInfoFrame;
    private ContentLoadingView openTableInfoLoading;
    private TextView noOpenTableInfo;
    private RecyclerView openTableInfoList;
    private OpenTableAdapter openTableInfoAdapter;

    private LinearLayout gameSummaryFrame;
    private ExpandTextView gameSummary;

    private LinearLayout btWelfareFrame;
    private ExpandTextView btWelfare;

    private LinearLayout rechargeWelfareFrame;
    private ExpandTextView rechargeWelfare;

    /**
     * Gift section, handled like the open-table section: hidden frame on an empty result, loading
     * view during a request, and a retry label after a failure.
     */
    private LinearLayout gameBigGiftFrame;
    private ContentLoadingView gameBigGiftLoading;
    private TextView noGameBigGift;
    private RecyclerView gameBigGiftList;
    private GiftAdapter giftAdapter;

    /**
     * Built once from gameInfo in onViewCreated; the whole frame is hidden when the game has no
     * price entries.
     */
    private LinearLayout vipPriceTableFrame;
    private TextView noVipPriceTable;
    private RecyclerView vipPriceList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments gameInfo stays null.
        if (getArguments() != null) {
            gameInfo = getArguments().getParcelable("game_info");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe_detail_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewImageList = view.findViewById(R.id.preview_image_list);

        openTableInfoFrame = view.findViewById(R.id.open_table_info_frame);
        openTableInfoLoading = view.findViewById(R.id.open_table_info_loading);
        noOpenTableInfo = view.findViewById(R.id.no_open_table_info);
        openTableInfoList = view.findViewById(R.id.open_table_info_lilst);

        gameSummaryFrame = view.findViewById(R.id.game_summary_frame);
        gameSummary = view.findViewById(R.id.game_summary);

        btWelfareFrame = view.findViewById(R.id.bt_welfare_frame);
        btWelfare = view.findViewById(R.id.bt_welfare);

        rechargeWelfareFrame = view.findViewById(R.id.recharge_welfare_frame);
        rechargeWelfare = view.findViewById(R.id.recharge_welfare);

        gameBigGiftFrame = view.findViewById(R.id.game_big_gift_frame);
        gameBigGiftLoading = view.findViewById(R.id.game_big_gift_loading);
        noGameBigGift = view.findViewById(R.id.no_game_big_gift);
        gameBigGiftList = view.findViewById(R.id.game_big_gift_lilst);

        vipPriceTableFrame = view.findViewById(R.id.vip_price_table_frame);
        noVipPriceTable = view.findViewById(R.id.no_vip_price_table);
        vipPriceList = view.findViewById(R.id.vip_price_list);

        // Glide.with(this) ties image requests to this fragment's lifecycle.
        glideRequests = Glide.with(this);


        // Keeps the horizontal strip out of nested scrolling with its parent.
        previewImageList.setNestedScrollingEnabled(false);
        previewImageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Adds a 5dp spacing, converted to pixels for the screen density.
        previewImageList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), 0));
        imageAdapter = new PreviewImageAdapter(glideRequests, gameInfo.getImageList());
        // throttleFirst passes the first click in each 500 ms window and drops the rest: taps at 0
        // ms and 300 ms open one preview, and a tap at 600 ms opens another.
        BaseQuickAdapterObservables.itemClicks(imageAdapter).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<ItemClickEvent>() {
            @Override
            public void onNext(ItemClickEvent event) {
                handleItemClick(event);
            }

            private void handleItemClick(ItemClickEvent event) {
                List<String> images = imageAdapter.getData();
                // Ignores a click on an empty list or a position past the current data, so a stale
                // position never indexes out of range.
                if (!images.isEmpty() && event.position < images.size()) {
                    showImagePreview(images, event.position);
                }
            }
        });
        previewImageList.setAdapter(imageAdapter);
        imageAdapter.bindToRecyclerView(previewImageList);


        // Tapping the retry label reloads open tables, throttled the same way as image clicks.
        RxView.clicks(noOpenTableInfo).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object view) {
                loadOpenTableInfo();
            }
        });
        openTableInfoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        openTableInfoAdapter = new OpenTableAdapter();
        openTableInfoList.setAdapter(openTableInfoAdapter);

        // TextUtils.isEmpty is true for both null and "", so each text section is hidden unless
        // the game has real content for it.
        if (TextUtils.isEmpty(gameInfo.getAppDescription())) {
            gameSummaryFrame.setVisibility(View.GONE);
        } else {
            gameSummary.setContent(gameInfo.getAppDescription());
        }
        if (TextUtils.isEmpty(gameInfo.getBtWelfare())) {
            btWelfareFrame.setVisibility(View.GONE);
        } else {
            btWelfare.setContent(gameInfo.getBtWelfare());
        }
        if (TextUtils.isEmpty(gameInfo.getPayWelfare())) {
            rechargeWelfareFrame.setVisibility(View.GONE);
        } else {
            rechargeWelfare.setContent(gameInfo.getPayWelfare());
        }

        RxView.clicks(noGameBigGift).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object view) {
                loadGifts();
            }
        });
        gameBigGiftList.setLayoutManager(new LinearLayoutManager(getContext()));
        gameBigGiftList.addItemDecoration(new ListDividerDecoration(getDrawableRes(R.drawable.divider_space_1dp_eee)));
        giftAdapter = new GiftAdapter();
        // Listens to clicks on child views inside gift rows, not on whole rows, throttled to one
        // per 500 ms.
        BaseQuickAdapterObservables.itemChildClicks(giftAdapter).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
            @Override
            public void onNext(ItemClickEvent event) {
                handleItemClick(event);
            }

            private void handleItemClick(ItemClickEvent event) {
                // A logged-out user is sent to login and nothing is claimed; they must tap again
                // after logging in.
                if (!UserManager.isLoggedIn()) {
                    postFirstLoad();
                    return;
                }

                // A null item ends handling quietly.
                Gift gift = giftAdapter.getItem(event.position);
                if (gift == null) return;

                // The tapped child's id selects the action: get_gift claims the gift, instructions
                // opens a dialog with its instructions, and any other id does nothing.
                switch (event.view.getId()) {
                    case R.id.get_gift:
                        receiveGift(gift);
                        break;
                    case R.id.instructions:
                        showDialogWithTag(getString(R.string.gift_detail),
                                gift.getGiftInstructions(), "gift_instructions_dialog");
                        break;
                }
            }
        });
        gameBigGiftList.setAdapter(giftAdapter);

        // Each entry is expected as "level|price".
        List<String> priceInfo = gameInfo.getVipPriceContent();
        if (priceInfo == null || priceInfo.isEmpty()) {
            vipPriceTableFrame.setVisibility(View.GONE);
        } else {
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            vipPriceList.setLayoutManager(layoutManager);

            // header row first, then one row per "level|price" entry
            List<VipPriceItem> priceItems = new ArrayList<>();
            // The header row goes first and is flagged true, so VipPriceAdapter gives it the
            // header style.
            priceItems.add(new VipPriceItem(true, getString(R.string.vip_level), getString(R.string.rmb)));
            for (String priceString : priceInfo) {
                // The pipe is escaped because split takes a regex. "V1|100" gives a row with level
                // V1 and price 100; "V1" or "V1|" yields one part (split drops trailing empty
                // strings) and is skipped; "V1|100|x" uses only the first two parts.
                String[] arr = priceString.split("\\|");
                if (arr.length < 2) {
                    continue;
                }
                priceItems.add(new VipPriceItem(false, arr[0], arr[1]));
            }
            vipPriceList.addItemDecoration(new ListDividerDecoration(getDrawableRes(R.drawable.divider_space_1dp_eee)));
            vipPriceList.setAdapter(new VipPriceAdapter(priceItems));
        }
    }

    /**
     * Opens the full-screen preview with the whole image list, starting at the tapped index.
     */
    private void showImagePreview(List<String> images, int index) {
        new ImagePreviewStarter.Builder(this)
                .setImagesAndIndex(images, index)
                .build()
                .start();
    }

    /**
     * Only opens LoginActivity; the gift action that triggered it is not resumed afterwards.
     */
    private void postFirstLoad() {
        openActivity(LoginActivity.class);
    }


    /**
     * Both remote sections load here rather than in onViewCreated; the two requests are
     * independent, so one failing leaves the other section as it is.
     */
    @Override
    protected void onDelayedShow() {
        super.onDelayedShow();
        loadOpenTableInfo();
        loadGifts();
    }

    /**
     * Hiding the retry label and showing the loading view first resets the section, so a retry tap
     * looks the same as a first load.
     */
    private void loadOpenTableInfo() {
        noOpenTableInfo.setVisibility(View.GONE);
        openTableInfoLoading.show();
        // Results are observed on the main thread because the callbacks touch views, and
        // bindUntilEvent ends the request when the view is destroyed so no callback reaches
        // destroyed views.
        GameApi.getOpenTables(gameInfo.getGameId()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<OpenTableInfo>>>() {
                    @Override
                    public void onNext(BaseResult<List<OpenTableInfo>> result) {
                        handleOpenTableInfo(result);
                    }

                    // Transport-level failures land here; errors reported inside the result go
                    // through handleOpenTableInfo instead, with the same retry state plus a toast.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        openTableInfoLoading.hide();
                        noOpenTableInfo.setText(R.string.retry);
                        noOpenTableInfo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        // do nothing
                    }
                });
    }

    /**
     * ResultDispatcher decides from the BaseResult whether to call onSuccess with the payload or
     * onError with a code and message.
     */
    private void handleOpenTableInfo(BaseResult<List<OpenTableInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<OpenTableInfo>>() {
            @Override
            public void onSuccess(List<OpenTableInfo> data) {
                openTableInfoLoading.hide();
                // A null or empty list hides the whole open-table frame instead of showing an
                // empty list.
                if (data == null || data.isEmpty()) {
                    openTableInfoFrame.setVisibility(View.GONE);
                } else {
                    openTableInfoAdapter.setNewData(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
                openTableInfoLoading.hide();
                noOpenTableInfo.setText(R.string.retry);
                noOpenTableInfo.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same pattern as loadOpenTableInfo: reset the retry label, show loading, fetch on the main
     * thread, and stop at view destruction.
     */
    private void loadGifts() {
        noGameBigGift.setVisibility(View.GONE);
        gameBigGiftLoading.show();
        GameApi.getGifts(gameInfo.getGameId()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<Gift>>>() {
                    @Override
                    public void onNext(BaseResult<List<Gift>> result) {
                        handleGifts(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        gameBigGiftLoading.hide();
                        noGameBigGift.setText(R.string.retry);
                        noGameBigGift.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        // do nothing
                    }
                });
    }

    /**
     * Mirrors handleOpenTableInfo for gifts: success fills the adapter or hides the frame when
     * empty, and error shows a toast and the retry label.
     */
    private void handleGifts(BaseResult<List<Gift>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> data) {
                gameBigGiftLoading.hide();
                if (data == null || data.isEmpty()) {
                    gameBigGiftFrame.setVisibility(View.GONE);
                } else {
                    giftAdapter.setNewData(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
                gameBigGiftLoading.hide();
                noGameBigGift.setText(R.string.retry);
                noGameBigGift.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests a card number for the gift; there is no loading view, and transport errors are only
     * printed, so the user sees nothing in that case.
     */
    private void receiveGift(Gift gift) {
        GameApi.getGiftCardNo(gift.getGiftId()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new DisposableSubscriber<BaseResult<GiftNumber>>() {
            @Override
            public void onNext(BaseResult<GiftNumber> result) {
                handleReceiveGift(gift, result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // do nothing
            }
        });
    }

    /**
     * On success, the gift is matched in the adapter's current data by Objects.equals, its state
     * is set to 1 and only that row is redrawn, then the card-number dialog is shown. If no item
     * matches, no row changes but the dialog still appears.
     */
    private void handleReceiveGift(Gift gift, BaseResult<GiftNumber> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<GiftNumber>() {
            @Override
            public void onSuccess(GiftNumber data) {
                List<Gift> items = giftAdapter.getData();
                for (int i = 0; i < items.size(); i++) {
                    if (Objects.equals(gift, items.get(i))) {
                        gift.setGetGiftState(1);
                        giftAdapter.notifyItemChanged(i);
                        // Stops at the first match, so only one row is redrawn even if equal gifts
                        // repeat.
                        break;
                    }
                }

                showGetGiftSuccess(data);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * Shown through the child fragment manager with a fixed tag.
     */
    private void showGetGiftSuccess(GiftNumber giftNumber) {
        GiftNumberDialog.newInstance(giftNumber)
                .show(getChildFragmentManager(), "get_gift_success_dialog");
    }

    @Override
    public void onDestroyView() {
        // Detaches the open-table adapter from its RecyclerView before the base class tears the
        // view down.
        openTableInfoList.setAdapter(null);
        super.onDestroyView();
    }
}
