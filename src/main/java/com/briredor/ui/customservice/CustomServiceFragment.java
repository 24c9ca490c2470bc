/*
 * Shows a customer-service screen: a list of help categories built locally, with a header that
 * lists QQ contacts and QQ groups fetched from the server. onViewCreated wires both lists and
 * their throttled click streams. The contact list stays empty until onDelayedShow or onShowAgain
 * calls loadCustomerService, and handleServiceResult flattens that result into CustomServiceItem
 * rows. Tapping a contact opens a QQ chat or group URI through an intent, and tapping a category
 * hands it to QuestionListNavigator. The adapters are fields set in onViewCreated, so the click
 * handlers and the result callback rely on that method having run first.
 */
package com.briredor.ui.customservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.CustomerServiceApi;
import com.briredor.app.AppContext;
import com.briredor.bean.CustomerService;
import com.briredor.bean.QQ;
import com.briredor.bean.QQGroup;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.customservice.help.QuestionListNavigator;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class CustomServiceFragment extends BaseFragment {
    private RecyclerView categoryList;
    private QuestionCategoryAdapter categoryAdapter;
    /**
     * Lives inside the category adapter's header view, not directly in the fragment layout, so it
     * scrolls together with the categories.
     */
    private RecyclerView serviceList;
    private CustomServiceAdapter serviceAdapter;

    /**
     * Factory that attaches an empty argument Bundle; nothing in this fragment reads arguments
     * back.
     */
    public static CustomServiceFragment postFirstLoad() {
        Bundle args = new Bundle();

        CustomServiceFragment fragment = new CustomServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_custom_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The outer list takes the rebate_list id from the layout and holds the question
        // categories, with the contact list as its header.
        categoryList = view.findViewById(R.id.rebate_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 2dp of spacing through the decoration's last argument, converted to pixels for the
        // current screen density.
        categoryList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(2.0F)));

        // Categories are static and built before the header is added, so the questions can be
        // browsed without any network call.
        categoryAdapter = new QuestionCategoryAdapter(buildCategories());

        // Inflated with a null parent because it becomes an adapter header rather than a child of
        // a view group here.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rebate_header, null);
        serviceList = headerView.findViewById(R.id.customer_service_list);
        serviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        serviceList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(8.0F)));
        serviceAdapter = new CustomServiceAdapter();
        // throttleFirst passes the first event and drops the rest for 500 ms: taps at 0, 200 and
        // 600 ms yield events at 0 and 600 only.
        BaseQuickAdapterObservables.itemChildClicks(serviceAdapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is untyped, so the event is cast here; any other event type
                        // would throw ClassCastException.
                        onServiceItemClick((ItemClickEvent) o);
                    }

                    public void onServiceItemClick(ItemClickEvent itemClickEvent) {
                        CustomServiceItem item = serviceAdapter.getItem(itemClickEvent.position);
                        // A null item ends handling without opening anything.
                        if (item == null) {
                            return;
                        }

                        // 1: QQ contact, 2: QQ group
                        switch (item.getItemType()) {
                            case 1: {
                                // Contacts use the number field and groups the android key; an
                                // empty value makes the open method return before building an
                                // intent.
                                openQqChat(item.getNumber());
                                break;
                            }
                            case 2: {
                                openQqGroup(item.getAndroidKey());
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        serviceList.setAdapter(serviceAdapter);

        // As a header, the contact list scrolls as the first entry of the category list.
        categoryAdapter.addHeaderView(headerView);
        BaseQuickAdapterObservables.itemClicks(categoryAdapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onCategoryClick((ItemClickEvent) o);
                    }

                    public void onCategoryClick(ItemClickEvent itemClickEvent) {
                        // Looks up the category by the event position in the adapter data and
                        // opens its question list.
                        QuestionCategory category = categoryAdapter.getData().get(itemClickEvent.position);
                        showCategory(category);
                    }

                });
        categoryList.setAdapter(categoryAdapter);
    }

    @Override
    protected void onDelayedShow() {
        super.onDelayedShow();
        // Runs the first load once the base class reports the delayed show; onShowAgain reloads on
        // every later reshow, and each load replaces the rows rather than appending.
        loadCustomerService();
    }

    @Override
    protected void onShowAgain() {
        super.onShowAgain();
        loadCustomerService();
    }

    private void loadCustomerService() {
        // Results are observed on the main thread because the callback touches the adapter.
        // Binding until DESTROY_VIEW disposes the subscription when the view goes away, so a late
        // result cannot reach an adapter whose view is gone.
        CustomerServiceApi.getCustomerService()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult) o);
                    }

                    public void onResult(BaseResult<CustomerService> data) {
                        handleServiceResult(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the contact list keeps whatever rows it
                        // already had.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleServiceResult(BaseResult<CustomerService> data) {
        // As the overridden signatures show, onSuccess receives the CustomerService payload and
        // onError receives a code and a message.
        ResultDispatcher.dispatch(data, new ResultCallback<CustomerService>() {
            @Override
            public void onSuccess(CustomerService result) {
                // A null payload leaves the current rows untouched instead of clearing them.
                if (result == null) {
                    return;
                }

                // QQ contacts are added first, then groups: with two contacts and one group the
                // rows are contact, contact, group.
                List<CustomServiceItem> items = new ArrayList<>();
                List<QQ> qqList = result.getQq();
                // Null or empty lists are skipped, so a response with neither yields an empty list
                // and replaceData clears the old rows.
                if (qqList != null && !qqList.isEmpty()) {
                    for (QQ qq : qqList) {
                        items.add(new CustomServiceItem(qq));
                    }
                }

                List<QQGroup> qqGroupList = result.getQqGroup();
                if (qqGroupList != null && !qqGroupList.isEmpty()) {
                    for (QQGroup qGroup : qqGroupList) {
                        items.add(new CustomServiceItem(qGroup));
                    }
                }

                serviceAdapter.replaceData(items);
            }

            @Override
            public void onError(int code, String message) {
                // An error without a message shows no toast.
                if (!TextUtils.isEmpty(message)) {
                    showShortToast(message);
                }
            }
        });
    }

    /**
     * Builds four fixed categories in the order rebate, recharge, account, other. Titles and icons
     * come from resources, while question text is inline. The app label is spliced into several
     * answers so they name the running app.
     */
    private List<QuestionCategory> buildCategories() {
        CharSequence appName = AppContext.getAppLabel();
        List<QuestionCategory> list = new ArrayList<>();

        // The rebate category gets eight questions, added in the order of their numbered
        // variables.
        QuestionCategory rebate = new QuestionCategory(getString(R.string.rebate_help), R.drawable.ic_rebate_help);
        QuestionItem rebateQuestion1 = new QuestionItem("如何申请返利", "" +
                "① 什么是游戏返利：\n" +
                "游戏返利是指当充值达到返利活动要求后，可以获得的游戏货币或道具的奖励。一般为BT版游戏标配活动；\n\n" +
                "② 如何申请返利：\n" +
                "方法一：" + appName + "首页，底部“联系客服”申请；\n" +
                "方法二：在" + appName + "内搜索当前游戏，在游戏详情页里的“充值返利”栏处的“申请返利”中也可提交返利申请。\n" +
                "注：道具申请可以在申请时，将道具内容填写提交给客服（部分自选道具需要注明详细道具名称）");
        rebate.addQuestion(rebateQuestion1);
        QuestionItem rebateQuestion2 = new QuestionItem("无法申请返利", "" +
                "① 请确保当前申请返利账号和游戏充值账号一致；\n" +
                "② 请核对您单日充值总额是否满足返利活动要求；\n" +
                "③ 如果遇到其他无法申请返利的情况，可联系客服协助核实；");
        rebate.addQuestion(rebateQuestion2);
        QuestionItem rebateQuestion3 = new QuestionItem("返利到账时间", "" +
                "返利一般会在申请后，48小时内完成发放；\n" +
                "部分游戏周末或节假日返利会稍有延迟，如有延迟一般会在工作日尽快安排发放，无需担心；\n" +
                "注意：当日的返利申请，建议在确认总金额后再提交，避免申请后继续充值错过更高的返还奖励；\n" +
                "如若延期，确定返利依然未收到，可联系客服协助核实；");
        rebate.addQuestion(rebateQuestion3);
        QuestionItem rebateQuestion4 = new QuestionItem("返利到账方式", "" +
                "返利到账形式一般有以下几种：\n" +
                "① 发放在游戏内邮件中，注意查收领取；\n" +
                "② 直接发放在背包中，需要使用后才可获得奖励（如元宝卡、礼包等）\n" +
                "③ 在游戏界面某个【领奖】图标中进行领取；\n" +
                "④ 激活码形式发放，联系客服获取，然后在游戏内激活；\n" +
                "⑤ 直接发放到角色，需要自己留意金额道具相关变化；");
        rebate.addQuestion(rebateQuestion4);
        QuestionItem rebateQuestion5 = new QuestionItem("道具申请方式", "" +
                "有道具返还的游戏，在申请返利的时候，将要申请的道具内容一并提交给客服（部分自选道具需要注明详细道具名称）；如果已申请返利，但未备注道具，可联系客服协助；");
        rebate.addQuestion(rebateQuestion5);
        QuestionItem rebateQuestion6 = new QuestionItem("返利未到怎么办", "" +
                "① 请确认提交的申请信息完全正确，例如区服、角色、角色ID等。可在申请后关注申请是否被驳回，以及驳回原因，修正后重新提交即可；\n" +
                "② 请勿在返利未发放前修改游戏内角色名称，角色名称不对可能导致返利发放失败，甚至发放到其他角色；\n" +
                "③ 确实未到账，请联系客服协助咨询；");
        rebate.addQuestion(rebateQuestion6);
        QuestionItem rebateQuestion7 = new QuestionItem("返利到账不符", "" +
                "一般原因如下：\n\n" +
                "① 检查活动日期与充值时段是否匹配，如果不是活动期间的充值，那么是无法获得对应奖励的；\n" +
                "② 检查返利申请时是否忘记向客服填写道具奖励，以及道具名称是否详细，或特殊返利活动比例；\n" +
                "③ 其他原因导致的发放错误；\n" +
                "④ 根据活动返利比例和下方返利计算方法，核实是否计算有误；" +
                "以上问题，如发现返利内容和应得内容不符，可及时联系客服反馈，协助补齐奖励或了解原因。\n\n" +
                "返利计算方式：【充值金额】x【返利比例】x【游戏充值比例】=最终获取元宝数量\n\n" +
                "举例：A游戏充值比例为1：300；您充值100元后，活动返利为10%，那么应得返利元宝：100x10%x300=3000元宝");
        rebate.addQuestion(rebateQuestion7);
        QuestionItem rebateQuestion8 = new QuestionItem("如何查看角色ID", "" +
                "不同游戏角色ID查看方法不同，但基本类型如下：\n" +
                "① 点开游戏内角色头像，可查看角色ID；\n" +
                "② 点击游戏内设置选项，可查看角色ID；\n" +
                "③ 如果没有id，可不提供");
        rebate.addQuestion(rebateQuestion8);
        // Categories appear in the order they are added to the list.
        list.add(rebate);


        // The recharge category holds two questions.
        QuestionCategory recharge = new QuestionCategory(getString(R.string.recharge_help), R.drawable.ic_recharge_help);
        QuestionItem rechargeQuestion1 = new QuestionItem("充值未到账", "" +
                "① 【账号登录错误】请确认登录账号和充值账号是否一致；\n" +
                "② 【未支付成功】请确认是否正常通过支付宝或微信付款成功；\n" +
                "③ 【其他故障】支付成功，但游戏未到账，可退出游戏后重新登录查看，如果依然存在问题，请联系客服协助。（另外每笔订单支付间隔不要过短，低于一分钟的多笔支付可能存在充值异常导致无法到账）");
        recharge.addQuestion(rechargeQuestion1);
        QuestionItem rechargeQuestion2 = new QuestionItem("支付限额怎么办", "" +
                "当支付提示达到商户限额，可尝试切换稳定网络或4G提交，并适当降低单笔充值额度，分多次支付一般即可避免。如果游戏内或者活动有单笔充值金额要求，可选择分多次支付购买平台币，然后游戏内充值选择用平台币一次性付款。");
        recharge.addQuestion(rechargeQuestion2);
        list.add(recharge);


        // The account category holds four questions.
        QuestionCategory account = new QuestionCategory(getString(R.string.account_security), R.drawable.ic_account_security);
        QuestionItem accountQuestion1 = new QuestionItem("忘记账号", "" +
                "账号充值过：联系客服提供任意一笔订单支付记录或支付记录截图，即可帮您查到对应账号；");
        account.addQuestion(accountQuestion1);
        QuestionItem accountQuestion2 = new QuestionItem("忘记密码", "" +
                "【有绑定手机-号码可用】，可通过忘记密码选项自助进行找回修改密码；\n" +
                "【有绑定手机-号码无用】，可向客服提供账号和支付宝、微信支付方式的历史支付记录截图，核实；\n" +
                "如未涉及账号交易或账号共享，且充值记录核实无误则可以找回；\n" +
                "【未绑定手机-有充值过】，可向客服提供账号和支付宝、微信支付方式的历史支付记录截图，核实找回。");
        account.addQuestion(accountQuestion2);
        QuestionItem accountQuestion3 = new QuestionItem("如何换绑手机号", "" +
                "① 在" + appName + "内（我的--头像--手机绑定），通过当前绑定手机短信验证后即可换绑；\n" +
                "② 如果之前绑定手机不可用，可向客服提供账号和支付宝、微信支付方式的历史支付记录截图，进行核实，未涉及账号交易或账号共享，且充值记录核实无误才可以协助换绑；");
        account.addQuestion(accountQuestion3);
        QuestionItem accountQuestion4 = new QuestionItem("账号被盗、交易专栏", "" +
                "郑重声明：请合理保护个人账号信息；凡线下交易、账号共享导致的账号纠纷问题，官方不予受理；\n\n" +
                "为什么不受理线下交易、账号共享的纠纷问题：\n\n" +
                "①线下交易、账号共享等产生的纠纷，没有明确的交易流程和单号证据，且聊天截图、转账截图等均可伪造，基本无法判断事实真伪，故无法根据双方说辞判断真正归属，因此建议珍惜自己的账号财产。\n" +
                "②从本质意义而言，账号共享、线下交易本就是自身对个人账户财产安全的不负责。以下三种情况最容易导致账号安全问题：使用辅助工具、账号线下交易、账号共享给其他用户导致信息被修改。");
        account.addQuestion(accountQuestion4);
        list.add(account);

        // The other category holds four questions.
        QuestionCategory other = new QuestionCategory(getString(R.string.other_help), R.drawable.ic_other_help);
        QuestionItem otherQuestion1 = new QuestionItem("下载登录异常", "【登录异常】\n" +
                "\n" +
                "①无法进入游戏--请检查当前游戏是否是维护中，如服务器正常可联系客服咨询；\n" +
                "②无限登录账号--联系客服核实是否为服务器故障；\n" +
                "③卡更新进度条--切换网络尝试或检查存储空间是否充足；" +
                "【长时间未登录进入保护状态】保护状态是对用户账号安全的一种自动保护设置；遇到此类问题可直接联系客服协助恢复即可正常登录；");
        other.addQuestion(otherQuestion1);
        // Added second, so the on-screen order follows the addQuestion calls rather than the
        // numbers in the variable names.
        QuestionItem otherQuestion5 = new QuestionItem("游戏内悬浮球", "如何开启游戏内悬浮球：\n\n方法1：手机【设置】--【应用管理】--当前游戏名称--【权限管理】--悬浮窗打勾允许\n方法2：手机【手机管家】--【权限管理】--当前游戏名称--悬浮窗打勾允许：");
        other.addQuestion(otherQuestion5);
        QuestionItem otherQuestion2 = new QuestionItem("电脑如何玩手游", "" +
                "① 在电脑上安装安卓模拟器，可自行搜索选择下载，比如海马模拟器、夜神模拟器等；\n" +
                "② 在电脑上搜索下载" + appName + "安装包/或直接搜索当前游戏安装包下载；\n" +
                "③ 打开模拟器，将此安装包拖进模拟器安装，即可正常使用。");
        other.addQuestion(otherQuestion2);
        QuestionItem otherQuestion3 = new QuestionItem("设置信任", "" +
                "【设置】--【通用】--【设备管理】--【文件描述】--【信任文件】");
        other.addQuestion(otherQuestion3);

        // The returned list becomes the category adapter's data and is what onCategoryClick
        // indexes into.
        list.add(other);
        return list;
    }

    private void openQqChat(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        // The number is inserted as the uin query value without encoding. resolveActivity returns
        // null when no installed app handles the scheme, and the tap then does nothing instead of
        // throwing ActivityNotFoundException.
        String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", number);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void openQqGroup(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The key is appended to the end of a query string that is already percent-encoded inside
        // the url parameter.
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        // As in openQqChat, the intent is started only when some activity resolves it.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void showCategory(QuestionCategory category) {
        // The navigator is built from this fragment and the selected category, and start launches
        // the question list for it.
        new QuestionListNavigator.Builder(this)
                .setCategory(category)
                .build()
                .start();
    }
}
