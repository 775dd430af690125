/*
 * Shows the chat conversation list from the Tencent IM UI kit above a promoter notice row backed
 * by a server request. Set-up happens in the lazy hooks: initLazyView wires the conversation
 * presenter, the row's adapter and the click handlers and registers for EventBus, and initLazyData
 * pushes the user's avatar to the IM profile. Conversation taps and the empty-state support lookup
 * both end in a one-to-one or group chat screen. The promoter row keeps at most one entry;
 * ReadEvent lowers its unread count, and each change is posted as MessageEvent(2, count).
 * Immersion-bar lifecycle calls are forwarded to a proxy.
 */
package com.fenlatia.qipin_app_android.ui.fragment.message;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseLazyFragment;
import com.fenlatia.lib_base.net.model.CustomerMessageModel;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.chat.TUIC2CChatActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.SalesManMessageDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.salesman.event.ReadEvent;
import com.fenlatia.qipin_app_android.ui.fragment.message.adapter.PromoterAdapter;
import com.fenlatia.qipin_app_android.ui.fragment.message.event.MessageEvent;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionOwner;
import com.gyf.immersionbar.components.SimpleImmersionProxy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageFragment extends BaseLazyFragment <MainActivity> implements SimpleImmersionOwner{


    @BindView(R.id.conversation_layout)
    ConversationLayout mConversationLayout;

    @BindView( R.id.recycler_promoter )
    RecyclerView mPromoterRecycler;

    @BindView(R.id.cl_empty)
    ConstraintLayout mClEmpty;


    /**
     * Holds the promoter notice, at most one entry. The adapter is built on this list, so updates
     * change it in place and then call notifyDataSetChanged.
     */
    private List<CustomerMessageModel> mMessageModelList=new ArrayList<>();
    private PromoterAdapter mPromoterAdapter;

    /**
     * Created in initLazyView, so it is null until the tab is first built.
     */
    private ConversationPresenter presenter;


    /**
     * Receives the lifecycle callbacks overridden at the end of the class so the status-bar
     * styling in initImmersionBar is applied at the right times.
     */
    private SimpleImmersionProxy mSimpleImmersionProxy = new SimpleImmersionProxy(this);


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_layout;
    }




    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLazyView() {
        // Registration happens on lazy init, so ReadEvents posted before the tab is first built
        // are never received; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The listener is set up before the presenter is given to the layout, so the list is
        // attached to a presenter that already receives conversation updates when initDefault
        // runs.
        presenter = new ConversationPresenter();
        presenter.setConversationListener();

        mConversationLayout.setPresenter(presenter);
        mConversationLayout.initDefault();

        mPromoterRecycler.setLayoutManager(new LinearLayoutManager( getContext()) );
        mPromoterAdapter = new PromoterAdapter( mMessageModelList );
        mPromoterRecycler.setAdapter( mPromoterAdapter );
        mPromoterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Every row opens the same detail screen, whatever the position, since the list
                // holds one entry at most.
                startActivity( SalesManMessageDetailActivity.class );
            }
        });


        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo) {
                startChatActivity(messageInfo);
            }
        });



        // When there are no conversations, a tap first asks the server which user handles support,
        // then opens a chat with that user.
        mConversationLayout.setEmptyClickListener(new ConversationLayout.onEmptyClickListener() {
            @Override
            public void onClick() {
                getServiceId();
            }
        });

        // Routes taps on the promoter empty view to onClick below.
        setOnClickListener(R.id.cl_empty);
    }

    /**
     * Nothing happens unless the response has code 0 and a non-empty data.userId. The request is
     * tagged with this fragment so it can be handled by tag later.
     */
    private void getServiceId(){
        OkGo.<String>get(Constants.GET_T_IM_SERVICE_ID)
                .tag( this )
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject optJSONObject = JSON.parseObject(response.body());
                        int code = optJSONObject.getIntValue("code");
                        if (code==0){
                            JSONObject jsonObject = optJSONObject.getJSONObject("data");
                            String userId = jsonObject.getString("userId");
                            if (!TextUtils.isEmpty(userId)){
                                startChatActivity(userId);
                            }
                        }

                    }

                });
    }



    /**
     * Translates a tapped conversation into the chat screen's extras: chatType is 2 for a group
     * and 1 for a one-to-one chat. Draft fields are added only when a draft exists, and icon and
     * group type only for groups. Groups open through TUICore by registered name, while one-to-one
     * chats start TUIC2CChatActivity directly.
     */
    private void startChatActivity(ConversationInfo messageInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", messageInfo.isGroup() ? 2 : 1);
        bundle.putString("chatId", messageInfo.getId());
        bundle.putString("chatName", messageInfo.getTitle());
        if (messageInfo.getDraft() != null) {
            bundle.putString("draftText", messageInfo.getDraft().getDraftText());
            bundle.putLong("draftTime", messageInfo.getDraft().getDraftTime());
        }
        bundle.putBoolean("isTopChat", messageInfo.isTop());
        if (messageInfo.isGroup()) {
            bundle.putString("faceUrl", messageInfo.getIconPath());
            bundle.putString("groupType", messageInfo.getGroupType());
        }
        if (messageInfo.isGroup()) {
            TUICore.startActivity("TUIGroupChatActivity", bundle);
        } else {
            Intent intent = new Intent(getContext(), TUIC2CChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Builds the same extras as the one-to-one branch above, but with a fixed display name and the
     * chat never pinned, for the support user found by getServiceId.
     */
    public void startChatActivity(String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("chatType",1);
        bundle.putString("chatId",userId);
        bundle.putString("chatName","示例客服");
        bundle.putBoolean("isTopChat", false);

        Intent intent = new Intent(getContext(), TUIC2CChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }




    @Override
    protected void initLazyData() {
        // Only the face URL is set on the profile object; the null callback means the result of
        // the update is not checked.
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setFaceUrl(UserManager.getInstance().getUser().getAvatar());
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo,null);

    }

    /**
     * Does nothing when no user is stored. For a promoter (flag 1) it fetches the notice; for
     * anyone else both the list and its empty view are hidden.
     */
    public void isPromoter(){
        UserModel userModel = UserManager.getInstance().getUser();

        if (userModel!=null){
            if (1==userModel.getIsPromoter()){
                getPromoterData();
            }else {
                mPromoterRecycler.setVisibility(View.GONE);
                mClEmpty.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Posts the token as a JSON body. A response with a code other than 0 leaves the views and the
     * list as they were.
     */
    private void getPromoterData(){
        JSONObject params = new JSONObject();
        params.put("token", SpUtils.getCustomAppProfile("token"));

        OkGo.<String >post( Constants.POST_PROMOTER_MESSAGE_COUNT )
                .tag( this )
                .upJson( params.toString() )
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject( response.body() );
                        int code = object.getIntValue("code");
                        if (code == 0 ){
                            JSONObject data = object.getJSONObject("data");
                            CustomerMessageModel customerMessageModel = JSON.parseObject( data.toString(), CustomerMessageModel.class );
                            // The list is cleared before the checks, so a response without a
                            // customer name leaves it empty, and a later ReadEvent then returns
                            // early.
                            mMessageModelList.clear();
                            if (customerMessageModel!=null){

                                // An entry counts as present only when it has a customer name; a
                                // model with an empty name shows the empty view, just like a null
                                // model.
                                if (!TextUtils.isEmpty( customerMessageModel.getCustomName() )){
                                    mClEmpty.setVisibility(View.GONE);
                                    mPromoterRecycler.setVisibility(View.VISIBLE);

                                    mMessageModelList.add( customerMessageModel );

                                    mPromoterAdapter.notifyDataSetChanged();

                                    // Publishes the unread count under type 2, the same type
                                    // onEvent uses when the count drops.
                                    EventBus.getDefault().post(new MessageEvent(2,customerMessageModel.getMessageCount()));
                                }else {
                                    mClEmpty.setVisibility(View.VISIBLE);
                                    mPromoterRecycler.setVisibility(View.GONE);
                                }
                            }else {
                                mClEmpty.setVisibility(View.VISIBLE);
                                mPromoterRecycler.setVisibility(View.GONE);
                            }

                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Only the empty view is registered here, and tapping it opens the same detail screen as
        // the list row.
        if (v.getId()==R.id.cl_empty){
            startActivity( SalesManMessageDetailActivity.class );
        }
    }


    /**
     * Lowers the first entry's unread count by one; with no entry (the empty view) there is nothing
     * to lower. customerMessageModel is that same element, so the posted count is the new value: 5
     * becomes 4 and MessageEvent(2, 4) is posted.
     */
    @Subscribe
    public void onEvent(ReadEvent event) {
        if (mMessageModelList.isEmpty()) {
            return;
        }
        CustomerMessageModel customerMessageModel = mMessageModelList.get(0);
        mMessageModelList.get(0).setMessageCount( customerMessageModel.getMessageCount()-1 );
        mPromoterAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new MessageEvent(2,customerMessageModel.getMessageCount()));
    }

    @Override
    public void initImmersionBar() {
        // The status bar is styled against the view with id "view", using dark icons; 0.2f is the
        // alpha passed with the dark-font setting.
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mSimpleImmersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSimpleImmersionProxy.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initLazyView.
        EventBus.getDefault().unregister(this);
        mSimpleImmersionProxy.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mSimpleImmersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSimpleImmersionProxy.onConfigurationChanged(newConfig);
    }
}
