/*
 * Runs the form for listing a game account for sale: the user picks a game and a trumpet, enters
 * server, price, bargaining choice, title, description, second-level password and three to nine
 * screenshots, then submits. The game and trumpet arrive through an EventBus GameTrumpetEvent, the
 * text values come from input dialogs, and screenshots come from the Matisse picker into the
 * UploadImageAdapter. submit() validates the form in a fixed order, and uploadImagesAndSubmit()
 * uploads every screenshot and collects the URLs; only once all uploads complete does
 * submitSellAccount() publish the order. A successful publish shows an audit dialog, and
 * confirming it opens the trade detail and closes this screen. The game, trumpet and picked image
 * paths are kept across recreation through the saved instance state.
 */
package com.briredor.ui.transaction.sell;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.error.ApiException;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.ImageUploadApi;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.GameInfo;
import com.briredor.bean.Trumpet;
import com.briredor.bean.UplaodImage;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.dialog.SellAccountInputDialog;
import com.briredor.dialog.SubmitAuditDialog;
import com.briredor.engine.GlideImageLoader;
import com.briredor.event.GameTrumpetEvent;
import com.briredor.event.SellAccountRecord;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.UploadImageAdapter;
import com.briredor.ui.image.preview.ImagePreviewStarter;
import com.briredor.ui.transaction.sell.account.choose.GameChooseActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.util.OrientationUtils;
import com.briredor.widget.InfoButton;
import com.briredor.widget.InfoChooseView;
import com.briredor.widget.InfoInputView;
import com.briredor.widget.SpacingItemDecoration;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Flowable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class SellAccountActivity extends BaseActivity {
    private Toolbar toolbar;
    private InfoButton addGameButton;
    private InfoInputView serverInput;
    private InfoInputView priceInput;
    private InfoButton profitButton;
    private InfoChooseView allowBargainView;
    private InfoButton titleButton;
    private InfoButton descriptionButton;
    private InfoButton secondLevelPasswordButton;
    private RecyclerView screenshotList;
    private Button sellButton;

    /**
     * Holds the picked screenshots and is the single source of paths for preview, saved state and
     * upload; openImagePicker() also treats 9 as the total number of selectable pictures.
     */
    private UploadImageAdapter uploadAdapter;

    /**
     * Both stay null until a GameTrumpetEvent arrives or state is restored; submit() refuses to go
     * on while either is null, and refreshGameSummary() shows nothing until both are set.
     */
    private GameInfo gameInfo;
    private Trumpet trumpet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sell_account);

        this.toolbar = findViewById(R.id.toolbar);
        this.addGameButton = findViewById(R.id.add_game);
        this.serverInput = findViewById(R.id.server);
        this.priceInput = findViewById(R.id.price);
        this.profitButton = findViewById(R.id.profit);
        this.allowBargainView = findViewById(R.id.allow_bargain);
        this.titleButton = findViewById(R.id.title);
        this.descriptionButton = findViewById(R.id.description);
        this.secondLevelPasswordButton = findViewById(R.id.second_level_password);
        this.screenshotList = findViewById(R.id.game_screenshot_list);
        this.sellButton = findViewById(R.id.sell);

        // The back arrow just closes the screen; nothing entered in the form is kept or sent.
        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        dispose();
                        finish();
                    }
                });

        // throttleFirst passes the first click and drops any others within the next 500 ms, so a
        // double tap opens the chooser once; the same throttle guards the other buttons and the
        // screenshot grid below.
        RxView.clicks(addGameButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        openGameChooser();
                    }
                });

        // textWatcher is a field initializer, so it is already set when onCreate runs; every edit
        // to the price recalculates the shown share.
        this.priceInput.getEditView().addTextChangedListener(textWatcher);

        // Called once here so the share reads 0 before any price is typed.
        updateProfit();

        RxView.clicks(titleButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        showTitleDialog();
                    }
                });

        RxView.clicks(descriptionButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        showDescriptionDialog();
                    }
                });

        RxView.clicks(secondLevelPasswordButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        showSecondPasswordDialog();
                    }
                });

        // Defaults bargaining to the no option; submit() turns exactly that label into 0 and any
        // other checked value into 1.
        this.allowBargainView.setCheckedItem(getString(R.string.no));

        // Three columns in portrait, five in landscape.
        int spanCount = OrientationUtils.isPortrait(getResources()) ? 3 : 5;
        this.screenshotList.setLayoutManager(new GridLayoutManager(this, spanCount));
        this.screenshotList.setNestedScrollingEnabled(false);
        this.screenshotList.addItemDecoration(new SpacingItemDecoration(0, DensityUtils.dipToPx(10.0F),
                DensityUtils.dipToPx(15.0F), 0));
        this.uploadAdapter = new UploadImageAdapter(screenshotList, Glide.with(this),
                R.drawable.ic_add_screenshot, 9);

        BaseQuickAdapterObservables.itemClicks(uploadAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleItemClick((ItemClickEvent) o);
                    }

                    // Tapping a picked screenshot previews it at its adapter position; tapping any
                    // other item opens the picker. A null item, for a position the adapter cannot
                    // resolve, is ignored.
                    public void handleItemClick(ItemClickEvent event) {
                        UploadImageAdapter.UploadItem uploadItem = (UploadImageAdapter.UploadItem) uploadAdapter.getItem(event.position);
                        if (uploadItem == null) return;

                        if (uploadItem.isImagePicked()) {
                            previewImage(event.position);
                        } else openImagePicker();
                    }
                });

        this.screenshotList.setAdapter(uploadAdapter);

        RxView.clicks(sellButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        submit();
                    }
                });

        // On recreation the game, trumpet and picked paths are restored before the summary is
        // redrawn; refreshGameSummary() does nothing if either of the first two is missing.
        if (savedInstanceState != null) {
            this.gameInfo = savedInstanceState.getParcelable("game_info");
            this.trumpet = savedInstanceState.getParcelable("trumpet");
            refreshGameSummary();
            List<String> pickedImagePaths = savedInstanceState.getStringArrayList("image_paths");
            if (pickedImagePaths != null && !pickedImagePaths.isEmpty()) {
                uploadAdapter.addPaths(pickedImagePaths);
            }

            // A dialog recreated by the fragment manager does not carry the listener set on the
            // earlier instance, so it is attached again here; without it, confirming the dialog
            // would not open the trade detail or close this screen.
            SubmitAuditDialog auditDialog =
                    (SubmitAuditDialog) getSupportFragmentManager().findFragmentByTag("submit_audit_dialog");
            if (auditDialog != null) {
                auditDialog.setOnUnderstoodListener(createAuditCallback());
            }
        }

        // Paired with the unregister in onDestroy(); onTrumpetChooseEvent() is the subscriber it
        // enables.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("game_info", gameInfo);
        outState.putParcelable("trumpet", trumpet);
        // The cast requires getPaths() to return an ArrayList; any other List type would throw
        // ClassCastException here.
        outState.putStringArrayList("image_paths", (ArrayList<String>) uploadAdapter.getPaths());
    }

    private void refreshGameSummary() {
        if (gameInfo == null || trumpet == null) return;
        // Shows the game name and the trumpet nickname on two lines.
        this.addGameButton.setInfo(gameInfo.getGameName() + "\n" + trumpet.getNickName());
    }

    private void openGameChooser() {
        openActivity(GameChooseActivity.class);
    }

    /**
     * The seller's share is the price minus a 3% fee, with the fee never below 1 yuan. For 100 the
     * fee is 3 and 97 is shown; for 20 the fee of 0.6 is raised to 1 and 19 is shown. The minimum
     * applies below about 33.33. An empty field, or text that Double.valueOf cannot parse, shows 0.
     */
    private void updateProfit() {
        String priceText = priceInput.getText();
        if (TextUtils.isEmpty(priceText)) {
            String profitText = getString(R.string.yuan_format_float, 0f);
            profitButton.setInfo(profitText);
        } else {
            Double price;
            try {
                // Double.valueOf ignores surrounding whitespace and accepts forms such as "1e2",
                // read as 100; text like "12a" ends in the catch.
                price = Double.valueOf(priceText);
            } catch (NumberFormatException e) {
                profitButton.setInfo(getString(R.string.yuan_format_float, 0f));
                return;
            }
            // 3% fee, at least 1 yuan
            double profit = price * 0.03;
            if (profit < 1) profit = 1;
            // For 6, the lowest price submit() accepts, the fee 0.18 is raised to 1 and 5 is
            // shown.
            double finalProfit = price - profit;
            String profitText = getString(R.string.yuan_format_float, finalProfit);
            profitButton.setInfo(profitText);
        }
    }

    private void openImagePicker() {
        // Only JPEG and PNG can be chosen, and at most 9 minus the pictures already held, so with
        // 4 picked the picker allows 5 more. Camera capture is on through the app's file provider
        // authority, and request code 1 is what onActivityResult() matches.
        Matisse.from(this).choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true).maxSelectable(9 - uploadAdapter.countPictures())
                .captureStrategy(new CaptureStrategy(true, "com.briredor.fileprovider"))
                .gridExpectedSize(DensityUtils.dipToPx(120.0F)).restrictOrientation(2).thumbnailScale(0.85f)
                .theme(R.style.AppTheme_ChooseImage)
                .imageEngine(new GlideImageLoader()).forResult(1);
    }

    private void previewImage(int selectedPosition) {
        // Preview gets every picked path, with the tapped position as the starting index.
        new ImagePreviewStarter.Builder(this)
                .setImagesAndIndex(uploadAdapter.getPaths(), selectedPosition)
                .build().start();
    }

    private void showTitleDialog() {
        String title = getString(R.string.title);
        String hint = getString(R.string.sell_account_title_hint);
        String inputText = titleButton.getInfo();
        // The current info is passed as the initial text, so reopening the dialog edits the saved
        // title, and onSave replaces it.
        SellAccountInputDialog.newInstance(title, hint, inputText, 6, 20)
                .setOnSaveListener(createTitleCallback())
                .show(getSupportFragmentManager(), "title_input_dialog");
    }

    private SellAccountInputDialog.OnSaveListener createTitleCallback() {
        return new SellAccountInputDialog.OnSaveListener() {
            @Override
            public void onSave(String inputText) {
                titleButton.setInfo(inputText);
            }
        };
    }

    private void showDescriptionDialog() {
        String title = getString(R.string.goods_description);
        String hint = getString(R.string.goods_description_hint);
        String inputText = descriptionButton.getInfo();
        SellAccountInputDialog.newInstance(title, hint, inputText, 10, 100)
                .setOnSaveListener(createDescriptionCallback())
                .show(getSupportFragmentManager(), "description_input_dialog");
    }

    private SellAccountInputDialog.OnSaveListener createDescriptionCallback() {
        return new SellAccountInputDialog.OnSaveListener() {
            @Override
            public void onSave(String inputText) {
                descriptionButton.setInfo(inputText);
            }
        };
    }

    private void showSecondPasswordDialog() {
        String title = getString(R.string.second_level_password);
        String hint = getString(R.string.second_level_password_hint);
        String inputText = secondLevelPasswordButton.getInfo();
        // Uses the overload without the two numeric arguments that the title and description
        // dialogs pass.
        SellAccountInputDialog.newInstance(title, hint, inputText)
                .setOnSaveListener(createSecondPasswordCallback())
                .show(getSupportFragmentManager(), "second_level_password_input_dialog");
    }

    private SellAccountInputDialog.OnSaveListener createSecondPasswordCallback() {
        return new SellAccountInputDialog.OnSaveListener() {
            @Override
            public void onSave(String inputText) {
                secondLevelPasswordButton.setInfo(inputText);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns early and leaves the adapter unchanged.
        if (resultCode != RESULT_OK) return;

        if (1 == requestCode) {
            // obtainResult reads the chosen content URIs, and the adapter resolves them through
            // the content resolver.
            List<Uri> uriList = Matisse.obtainResult(data);
            uploadAdapter.addUris(getContentResolver(), uriList);
        }
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: game, trumpet, server,
     * price present and numeric, price at least 6, title, then at least 3 screenshots. Description
     * and second-level password are not checked and may be empty.
     */
    private void submit() {
        if (gameInfo == null) {
            showShortToast(R.string.please_choose_game);
            return;
        }

        if (trumpet == null) {
            showShortToast(R.string.please_choose_trumpet);
            return;
        }

        String server = serverInput.getText();
        // trim() rejects a server made only of spaces; the price text is not trimmed, but
        // Double.valueOf ignores surrounding spaces anyway.
        if (TextUtils.isEmpty(server.trim())) {
            showShortToast(R.string.please_input_game_account_server_info);
            return;
        }

        String priceText = priceInput.getText();
        if (TextUtils.isEmpty(priceText)) {
            showShortToast(R.string.please_input_sell_price);
            return;
        }

        Double price;
        try {
            price = Double.valueOf(priceText);
        } catch (NumberFormatException e) {
            showShortToast(R.string.please_input_sell_price);
            return;
        }
        // 5.99 is refused and 6 passes; the raw text, not the parsed value, is what gets sent.
        if (price < 6) {
            showShortToast(R.string.price_should_not_be_less_than_six_yuan);
            return;
        }

        CharSequence allowBargainText = allowBargainView.getCheckedItem();
        // TextUtils.equals treats a null checked item as different from the no label, so having
        // nothing selected yields 1.
        int allowBargain = TextUtils.equals(allowBargainText, getString(R.string.no)) ? 0 : 1;

        String title = titleButton.getInfo();
        if (TextUtils.isEmpty(title)) {
            showShortToast(R.string.please_setup_title);
            return;
        }

        String description = descriptionButton.getInfo();
        String secondPassword = secondLevelPasswordButton.getInfo();

        // Two pictures fail, three pass.
        if (uploadAdapter.countPictures() < 3) {
            showShortToast(R.string.screenshots_must_be_larger_than_two);
            return;
        }

        uploadImagesAndSubmit(server, priceText, allowBargain, title, description, secondPassword,
                uploadAdapter.getPaths());
    }

    /**
     * Shows the waiting indicator, uploads every path under "game_pics" in parallel, and collects
     * the returned URLs. submitSellAccount() runs only from onComplete, after the merged stream
     * ends, and each failure branch removes the waiting indicator itself.
     */
    private void uploadImagesAndSubmit(final String server,
                                       final String price,
                                       final int allowBargain,
                                       final String title,
                                       final String description,
                                       final String secondPassword,
                                       List<String> imagePaths) {
        showWaiting();

        List<Flowable<BaseResult<UplaodImage>>> imageObservables = new ArrayList<>();
        for (String imagePath : imagePaths) {
            imageObservables.add(ImageUploadApi.uploadImage("game_pics", new File(imagePath)));
        }

        // Filled only on the main thread, since observeOn moves every result there before onNext.
        // merge emits results as uploads finish, so the URLs follow completion order, which need
        // not match imagePaths.
        final List<String> urls = new ArrayList<>();
        Flowable.merge(imageObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleUploadResponse((BaseResult<UplaodImage>) o);
                    }

                    public void handleUploadResponse(BaseResult<UplaodImage> baseResult) {
                        ResultDispatcher.dispatch(baseResult, new ResultCallback<UplaodImage>() {
                            @Override
                            public void onSuccess(UplaodImage data) {
                                // A success with no payload stops here without collecting a URL,
                                // and the waiting indicator is removed.
                                if (data == null) {
                                    dispose();
                                    dismissWaiting();
                                    return;
                                }

                                urls.add(data.getUrl());
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                dispose();
                                showShortToast(errMsg);
                                dismissWaiting();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                        // Only ApiException gets a toast, with the image compress failure text;
                        // other errors just remove the waiting indicator.
                        if (e instanceof ApiException) {
                            showShortToast(R.string.image_compress_failure);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after the merged uploads end; urls is what
                        // submitSellAccount() sends as the images.
                        submitSellAccount(server, price, allowBargain, title, description,
                                secondPassword, urls);
                    }
                });
    }

    /**
     * imagePaths here receives the uploaded URLs, not local file paths. The call dereferences
     * gameInfo and trumpet, which submit() has already checked, and the waiting indicator shown
     * before the uploads is removed on the response or on error.
     */
    private void submitSellAccount(String server,
                                   String price,
                                   int allowBargain,
                                   String title,
                                   String description,
                                   String secondPassword,
                                   List<String> imagePaths) {
        TradeApi.publishSellOrder(gameInfo.getGameId(), trumpet.getUuid(), server, price,
                allowBargain, title, description, secondPassword, imagePaths)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleSubmitResponse((BaseResult<SellAccountRecord>) o);
                    }

                    public void handleSubmitResponse(BaseResult<SellAccountRecord> baseResult) {
                        // The indicator is removed before the result is handled, so an error toast
                        // or the audit dialog appears over the form.
                        dismissWaiting();
                        handleSubmitResult(baseResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleSubmitResult(BaseResult<SellAccountRecord> baseResult) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback<SellAccountRecord>() {
            @Override
            public void onSuccess(SellAccountRecord data) {
                // A success without a record shows nothing; the waiting indicator is already gone.
                if (data == null) return;
                showAuditDialog(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                showShortToast(errMsg);
            }
        });
    }

    private void showAuditDialog(SellAccountRecord sellAccountRecord) {
        // The tag lets onCreate() find this dialog after recreation and attach the listener again.
        SubmitAuditDialog.newInstance(sellAccountRecord)
                .setOnUnderstoodListener(createAuditCallback())
                .show(getSupportFragmentManager(), "submit_audit_dialog");
    }

    private SubmitAuditDialog.OnUnderstoodListener createAuditCallback() {
        return new SubmitAuditDialog.OnUnderstoodListener() {
            @Override
            public void onUnderstood(SellAccountRecord sellAccountRecord) {
                // The detail screen opens and then finish() removes the form from the back stack,
                // so going back from the detail does not return to it.
                openTrumpetDetail(sellAccountRecord);
                finish();
            }
        };
    }

    private void openTrumpetDetail(SellAccountRecord sellAccountRecord) {
        // Only the trade id from the record is passed on.
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(sellAccountRecord.getTradeId())
                .build().start();
    }

    /**
     * Runs on the main thread, so the views can be updated directly; each new event replaces any
     * earlier game and trumpet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrumpetChooseEvent(GameTrumpetEvent event) {
        this.gameInfo = event.getGameInfo();
        this.trumpet = event.getTrumpet();
        refreshGameSummary();
    }

    /**
     * Only afterTextChanged reacts, once per edit, after the new text is in place.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateProfit();
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate() before the base class tears down.
        EventBus.getDefault().unregister(this);
        priceInput.getEditView().removeTextChangedListener(textWatcher);
        super.onDestroy();
    }
}
