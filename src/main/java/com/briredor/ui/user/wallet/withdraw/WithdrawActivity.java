/*
 * Runs the cash-withdrawal screen, which shows the wallet balance, the bound bank card and a grid
 * of fixed withdrawal amounts. Pull-to-refresh loads the bank card status, and the result picks
 * one of three screens: the card with an enabled withdraw button, a prompt to bind a card, or a
 * blocking dialog about a withdrawal still in progress. A withdrawal goes from the throttled
 * button to a confirm dialog, then PayApi.withdrawCash, then a success dialog whose dismissal
 * closes the screen. The chosen amount is shared by the grid clicks, the saved state and the
 * request. The object is registered with EventBus from onCreate to onDestroy, so balance and
 * card-binding changes made elsewhere redraw it.
 */
package com.briredor.ui.user.wallet.withdraw;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.StatusResultCallback;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.app.UserManager;
import com.briredor.bean.BankCardBindStatus;
import com.briredor.bean.WithdrawAmount;
import com.briredor.bean.WithdrawRecord;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.dialog.PromptDialog;
import com.briredor.event.BindBankCardEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.user.wallet.bank.bind.BindBankCardActivity;
import com.briredor.util.DensityUtils;
import com.briredor.util.OrientationUtils;
import com.briredor.widget.InfoButton;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class WithdrawActivity extends BaseActivity {

  private Toolbar toolbar;
  private SmartRefreshLayout refreshLayout;
  private View contentView;
  private TextView walletView;
  private InfoButton bankCardView;
  private Button bindBankCardButton;
  private RecyclerView withdrawAmountList;
  private WithdrawAmountListAdapter amountAdapter;
  private Button withdrawButton;

  /**
   * Stays null until onFirstResume picks a default or the user taps an item; attemptWithdraw
   * refuses to continue while it is null.
   */
  private WithdrawAmount selectedAmount;
  /**
   * Position in the adapter's list, restored from saved state and read only once, in
   * onFirstResume, to pick the default amount.
   */
  private int selectedAmountIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_withdraw);
    // The key must match the one written in onSaveInstanceState; a fresh start or a missing key
    // falls back to the first amount.
    selectedAmountIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt("selected_amount_index", 0);

    toolbar = findViewById(R.id.toolbar);
    refreshLayout = findViewById(R.id.refresh_layout);
    contentView = findViewById(R.id.content);
    walletView = findViewById(R.id.wallet);
    bankCardView = findViewById(R.id.bank_card);
    bindBankCardButton = findViewById(R.id.bind_bank_card);
    withdrawAmountList = findViewById(R.id.withdraw_amount_list);
    withdrawButton = findViewById(R.id.immediately_withdraw);

    RxToolbar.navigationClicks(toolbar)
        .subscribe(new NoOpObserver<Object>() {
          @Override
          public void onNext(Object o) {
            onResumeAgain();
            finish();
          }
        });

    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        loadBankCardStatus();
      }
    });
    // Shows the cached balance at once; if the user is logged out this closes the screen instead.
    refreshBalance();

    // Three columns in portrait and four otherwise, so the six amounts fill two rows in portrait.
    int amountListColumnCount = OrientationUtils.isPortrait(getResources()) ? 3 : 4;
    withdrawAmountList.setLayoutManager(new GridLayoutManager(this, amountListColumnCount));
    int horizontalSpacing = DensityUtils.dipToPx(5.0F);
    int top = 0;
    int bottom = DensityUtils.dipToPx(9.0F);
    // Adds 5dp on the left and right of every cell, none on top and 9dp below.
    withdrawAmountList.addItemDecoration(new SpacingItemDecoration(horizontalSpacing, top, horizontalSpacing, bottom));
    // The list order matters: the saved index points into it, so reordering or inserting entries
    // changes which amount is restored.
    List<WithdrawAmount> withdrawAmounts = new ArrayList<>();
    withdrawAmounts.add(new WithdrawAmount(100, 0.02F));
    withdrawAmounts.add(new WithdrawAmount(200, 0.02F));
    withdrawAmounts.add(new WithdrawAmount(300, 0.02F));
    withdrawAmounts.add(new WithdrawAmount(500, 0.02F));
    withdrawAmounts.add(new WithdrawAmount(1000, 0.02F));
    withdrawAmounts.add(new WithdrawAmount(2000, 0.02F));
    amountAdapter = new WithdrawAmountListAdapter(withdrawAmounts);
    BaseQuickAdapterObservables.itemClicks(amountAdapter)
        .subscribe(new NoOpObserver<ItemClickEvent>() {
          @Override
          public void onNext(ItemClickEvent itemClickEvent) {
            // getItem can give null for a position outside the data, and such a click is ignored.
            WithdrawAmount amount = amountAdapter.getItem(itemClickEvent.position);
            if (amount == null) {
              return;
            }
            selectedAmount = amount;
            // The adapter highlights by equality with this same object, so the field and the
            // highlight stay in step.
            amountAdapter.setSelectedAmount(amount);
          }
        });
    withdrawAmountList.setAdapter(amountAdapter);
    // throttleFirst keeps only the first tap in each 500 ms window, so a double tap cannot stack
    // two confirm dialogs.
    RxView.clicks(withdrawButton)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver<Object>() {
          @Override
          public void onNext(Object o) {
            attemptWithdraw();
          }
        });

    // Dialog fragments come back after recreation, but their listeners do not, so each is found by
    // the tag used in its show call and given a fresh listener. Renaming a tag in one place only
    // would leave a restored dialog doing nothing.
    if (savedInstanceState != null) {
      PromptDialog promptDialog = (PromptDialog) getSupportFragmentManager().findFragmentByTag("withdrawing_prompt_dialog");
      if (promptDialog != null) {
        promptDialog.setDialogCancelable(false)
            .setOnDismissListener(createWithdrawingListener());
      }
      ConfirmDialog confirmDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("withdraw_prompt_dialog");
      if (confirmDialog != null) {
        confirmDialog.setOkListener(createWithdrawPromptListener());
      }
      promptDialog = (PromptDialog) getSupportFragmentManager().findFragmentByTag("submit_withdraw_success_dialog");
      if (promptDialog != null) {
        promptDialog.setOnDismissListener(createSubmitSuccessListener());
      }
    }

    // Needed for onUserInfoChangeEvent and onBindBankCardEvent; it is undone in onDestroy.
    EventBus.getDefault().register(this);
  }

  private void refreshBalance() {
    // Without a logged-in user there is no wallet to show, so the screen closes.
    if (!UserManager.isLoggedIn()) {
      finish();
      return;
    }
    String balance = UserManager.getCurrentUser().getWalletBalance();
    walletView.setText(getString(R.string.withdraw_wallet_balance_format, balance));
  }

  @Override
  protected void onFirstResume() {
    super.onFirstResume();
    // Default to the first amount, or the restored one, so a withdrawal is possible without tapping an item.
    selectedAmount = amountAdapter.getData().get(selectedAmountIndex);
    amountAdapter.setSelectedAmount(selectedAmount);
    // Starts the refresh animation, which calls the OnRefreshListener and so loadBankCardStatus.
    refreshLayout.autoRefresh();
    // Asks for fresh user data; if the balance changes, onUserInfoChangeEvent redraws it.
    EventBus.getDefault().post(new RefreshUserInfoEvent());
  }

  @Override
  protected void onResumeAgain() {
    super.onResumeAgain();
    EventBus.getDefault().post(new RefreshUserInfoEvent());
  }

  private void loadBankCardStatus() {
    // The result is handled on the main thread, and bindUntilEvent drops it if the activity is
    // destroyed first. A network failure ends the refresh as failed, so the user can pull again.
    PayApi.getBankCardBindStatus()
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new DisposableSubscriber<BaseResult<BankCardBindStatus>>() {
          @Override
          public void onNext(BaseResult<BankCardBindStatus> result) {
            handleBankCardStatus(result);
          }

          @Override
          public void onError(Throwable throwable) {
            throwable.printStackTrace();
            refreshLayout.finishRefresh(false);
          }

          @Override
          public void onComplete() {
          }
        });
  }

  /**
   * Maps each server outcome to a screen. Success with data shows the card. The unauthorized
   * status is treated as "no card bound" and shows the bind prompt. A data error that carries a
   * record opens the withdrawal-in-progress dialog, and one without a record closes the screen.
   * Any other error shows a toast and keeps pull-to-refresh on for a retry.
   */
  private void handleBankCardStatus(BaseResult<BankCardBindStatus> result) {
    ResultDispatcher.dispatch(result, new StatusResultCallback<BankCardBindStatus>() {
      @Override
      public void onSuccess(BankCardBindStatus value) {
        refreshLayout.finishRefresh();
        if (value != null) {
          // Pull-to-refresh is switched off once a card is shown; only onBindBankCardEvent turns
          // it back on.
          refreshLayout.setEnabled(false);
          showBankCard(value.getBankCardInfo());
        }
      }

      @Override
      public void onUnauthorized() {
        refreshLayout.finishRefresh();
        refreshLayout.setEnabled(false);
        showBindBankCardPrompt();
      }

      @Override
      public void onDataError(BankCardBindStatus errorData) {
        refreshLayout.finishRefresh();
        if (errorData == null) {
          finish();
          return;
        }
        // The dialog can't be cancelled and closes the screen when dismissed, so a second
        // withdrawal can't start while one is pending.
        showWithdrawingDialog(errorData.getWithdrawRecord());
      }

      @Override
      public void onError(int status, String message) {
        refreshLayout.finishRefresh(false);
        showShortToast(message);
      }
    });
  }

  /**
   * Besides filling in the card, this reveals contentView, which stays hidden until a status has
   * loaded.
   */
  private void showBankCard(String bankCard) {
    withdrawButton.setEnabled(true);
    withdrawButton.setText(R.string.immediately_withdraw);
    bankCardView.setInfo(bankCard);
    bindBankCardButton.setVisibility(View.GONE);
    contentView.setVisibility(View.VISIBLE);
  }

  private void showBindBankCardPrompt() {
    // The withdraw button is disabled and relabelled, so withdrawing is impossible until a card is
    // bound.
    withdrawButton.setEnabled(false);
    withdrawButton.setText(R.string.please_bind_bank_card);
    bindBankCardButton.setVisibility(View.VISIBLE);
    RxView.clicks(bindBankCardButton)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver<Object>() {
          @Override
          public void onNext(Object o) {
            goToBindBankCard();
          }
        });
    contentView.setVisibility(View.VISIBLE);
  }

  private void showWithdrawingDialog(WithdrawRecord withdrawRecord) {
    PromptDialog.newInstance(
        getString(R.string.withdrawing_prompt_title),
        getString(R.string.withdrawing_prompt_message_format, withdrawRecord.getTime(), withdrawRecord.getAmount()),
        getString(R.string.i_knew))
        .setDialogCancelable(false)
        .setOnDismissListener(createWithdrawingListener())
        .show(getSupportFragmentManager(), "withdrawing_prompt_dialog");
  }

  private PromptDialog.OnDismissListener createWithdrawingListener() {
    return new PromptDialog.OnDismissListener() {
      @Override
      public void onDismiss() {
        finish();
      }
    };
  }

  private void goToBindBankCard() {
    openActivity(BindBankCardActivity.class);
  }

  /**
   * A null amount shows a toast instead of the confirm dialog, which reads
   * selectedAmount.getAmount().
   */
  private void attemptWithdraw() {
    if (selectedAmount == null) {
      showShortToast(R.string.please_choose_withdraw_amount);
      return;
    }
    showWithdrawPrompt();
  }

  private void showWithdrawPrompt() {
    ConfirmDialog.newInstance(
        null,
        getString(R.string.withdraw_prompt_message_format, selectedAmount.getAmount()))
        .setOkListener(createWithdrawPromptListener())
        .show(getSupportFragmentManager(), "withdraw_prompt_dialog");
  }

  private ConfirmDialog.ConfirmListener createWithdrawPromptListener() {
    return new ConfirmDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        doWithdraw();
      }
    };
  }

  /**
   * The waiting indicator is dismissed on both the result and the error path; otherwise a failed
   * request would leave it showing.
   */
  private void doWithdraw() {
    showWaiting();
    PayApi.withdrawCash(selectedAmount.getAmount())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new DisposableSubscriber<BaseResult>() {
          @Override
          public void onNext(BaseResult result) {
            dismissWaiting();
            // The amount is read again here, when the response arrives, and passed to the success
            // dialog.
            handleWithdrawResult(selectedAmount.getAmount(), result);
          }

          @Override
          public void onError(Throwable throwable) {
            throwable.printStackTrace();
            dismissWaiting();
          }

          @Override
          public void onComplete() {
          }
        });
  }

  /**
   * On success, user info is refreshed first so the balance changes elsewhere, and then a
   * non-cancellable dialog is shown that closes the screen.
   */
  private void handleWithdrawResult(int amount, BaseResult<Object> result) {
    ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
      @Override
      public void onSuccess(Object value) {
        EventBus.getDefault().post(new RefreshUserInfoEvent());
        showSubmitSuccessDialog(amount);
      }

      @Override
      public void onError(int status, String message) {
        showShortToast(message);
      }
    });
  }

  private void showSubmitSuccessDialog(int amount) {
    PromptDialog.newInstance(
        getString(R.string.kindly_reminder),
        getString(R.string.submit_withdraw_apply_success_format, amount))
        .setDialogCancelable(false)
        .setOnDismissListener(createSubmitSuccessListener())
        .show(getSupportFragmentManager(), "submit_withdraw_success_dialog");
  }

  private PromptDialog.OnDismissListener createSubmitSuccessListener() {
    return new PromptDialog.OnDismissListener() {
      @Override
      public void onDismiss() {
        finish();
      }
    };
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
    refreshBalance();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBindBankCardEvent(BindBankCardEvent event) {
    // After a card is bound elsewhere, the old content is hidden and pull-to-refresh turned back
    // on. autoRefresh(250) reloads the card status after a 250 ms delay.
    contentView.setVisibility(View.GONE);
    refreshLayout.setEnabled(true);
    refreshLayout.autoRefresh(250);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // indexOf gives -1 when the object is not in the list; Math.max turns that, and the null case,
    // into 0, the first amount.
    int index = selectedAmount == null ? 0 : amountAdapter.getData().indexOf(selectedAmount);
    outState.putInt("selected_amount_index", Math.max(index, 0));
  }

  @Override
  protected void onDestroy() {
    // Unregistering before super.onDestroy stops event delivery to a destroyed activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

}
