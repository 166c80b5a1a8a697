/*
 * Shows a splash screen while the channel list loads, then opens MainActivity with that list.
 * onCreate starts a channel request together with a background task that sets up the database and
 * pauses 2000 ms. isWaitting keeps toMain idle until that task's callback clears it. toMain is
 * called from that callback and from both network callbacks, and acts on whatever channels holds:
 * open the main screen, report an empty list, or wait 3 seconds and request again. Fresh lists are
 * saved to the database, and a failed request falls back to the saved table.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welmenia.sclive.R;
import com.welmenia.sclive.api.database.DataBaseCacheFactory;
import com.welmenia.sclive.api.thread.ThreadExecutorMethodCallBack;
import com.welmenia.sclive.api.thread.ThreadExecutorUtil;
import com.welmenia.sclive.model.Channel;
import com.welmenia.sclive.net.NetworkAPI;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.net.response.GetChannelResponse;
import com.welmenia.sclive.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private DataBaseCacheFactory factory;
    private List<Channel> channels;
    /**
     * Stays true until the background delay ends. toMain does nothing while it is set, so a
     * response that arrives early only stores channels.
     */
    private boolean isWaitting = true;
    /**
     * Counts channel requests, starting at 1 for the request sent in onCreate.
     */
    private int requestCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        MobclickAgent.updateOnlineConfig(this);
        factory = DataBaseCacheFactory.getInstance(this);
        NetworkAPI.getNetworkAPI().getChannel("http://api.channels.example//getChannel.json", 0,this);

        ThreadExecutorUtil.getInstance().executorMethod(new ThreadExecutorMethodCallBack() {
            @Override
            public void callBack(String methodName, Object object) {
                isWaitting = false;
                toMain();
            }
        },this,"waitting");
    }

    // Invoked by name through ThreadExecutorUtil
    protected void waitting(){
        DataBaseCacheFactory.init(Constants.DB_NAME,1);
        // This pause sets the shortest time the splash shows before toMain can act.
        ThreadExecutorUtil.sleep(2000);
    }

    private void toMain(){
        // An early call is ignored; the timer callback calls toMain again later and picks up the
        // stored state.
        if(isWaitting){}
        else if(requestCount>5){
            showToast("获取频道信息失败");
            finish();
        }
        else if(channels!=null){
            if(channels.size() > 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("channels",(ArrayList<Channel>)channels);
                startActivity(intent);
                finish();
            }else{
                showToast("频道列表为空");
                finish();
            }
        }else{
            // channels is also null here when the timer ends before the first response arrives, so
            // that call sends an extra request as well. Thread.sleep blocks the calling thread for
            // the 3 seconds.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestCount++;
            NetworkAPI.getNetworkAPI().getChannel("http://api.channels.example//getChannel.json", 0,this);
        }
    }

    @Override
    public void onRequestSucceed(BaseResponse data, String requestType, int requestMark) {
        if (data != null) {
            GetChannelResponse response = (GetChannelResponse) data;
            // A list must have at least two entries because the last one is dropped; after a
            // shorter list channels stays unset, so toMain retries.
            if (response.getData() != null&&response.getData().size()>1) {
                // the last entry of the returned list is dropped
                response.getData().remove(response.getData().size()-1);
                channels = response.getData();
                // Replaces the saved table with the new list, so a later failed request can fall
                // back to it.
                factory.deleteAll(Channel.class);
                factory.insertAsync(null, channels);
            }
        }
        toMain();
    }

    @Override
    public void onRequestFailure(int error, String errorMsg, String requestType, int requestMark) {
        showToast(errorMsg);
        // Falls back to the saved channels. A non-null table is then handled by toMain just like a
        // fetched list.
        channels = (List<Channel>) (List) factory.getDataBaseTable(Channel.class);
        toMain();
    }
}
