/*
 * Holds one queued image request: the URL, the command code and context passed to HttpEngine, and
 * an id passed as the request id. It overrides neither equals nor hashCode, so list lookups match
 * only the same object.
 */
package txke.engine;

import android.content.Context;

public class NetTask {
    
    private String url;
    
    private Context context;
    
    private int msgwhat;
    
    private int funengid;
    
    public int getFunengid() {
        return funengid;
    }
    public void setFunengid(int funengid) {
        this.funengid = funengid;
    }
    public String getUrl() {
        return url;
    }
    public Context getContext() {
        return context;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getMsgwhat() {
        return msgwhat;
    }
    public void setMsgwhat(int msgwhat) {
        this.msgwhat = msgwhat;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public NetTask(String url, int msgwhat, Context context,int funengid){
        this.url = url;
        this.msgwhat = msgwhat;
        this.context = context;
        this.funengid = funengid;
    }
    
}
