package kingdom.strategy.war.enums;

import kingdom.strategy.war.ds.NameValueType;

// A server call that ServiceUtil.call(Context, WkService, String...) makes: its path, method,
// answer class and the names of its parameters, in the order their values are given. No file of the
// app makes such a call yet, so it names no service.
public enum WkService {
    ;

    private String url;
    private HTTPRequestType methodType;
    private Class<?> returnDto;
    private NameValueType[] params;

    WkService(String url, HTTPRequestType methodType, Class<?> returnDto, NameValueType... params) {
        this.url = url;
        this.methodType = methodType;
        this.returnDto = returnDto;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public HTTPRequestType getMethodType() {
        return methodType;
    }

    public Class<?> getReturnDto() {
        return returnDto;
    }

    public NameValueType[] getParams() {
        return params;
    }
}
