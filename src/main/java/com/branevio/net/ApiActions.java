package com.branevio.net;

public class ApiActions {

    /**
     * The constants carry only names, with no attached values. Adding or reordering them shifts
     * ordinal() and the order of values(), so any code keyed on those would change.
     */
    public enum Action {
        QUERYNEWBINDCARDFORZB,//查询是否更换卡
        SAVEPAYLISTLOG,
        QUERYPAYLISTLOG,
        UPDATESCP,
        QUERYSCPRESULT,
        GENSCPTRANSCODE,
        QUERYISCARDANDIDCHKNOTOKEN,
        CHECKCARDISBINDNOTOKEN,
        BINDCARDNOTOKEN,//绑卡
        ALIPYSYNRESP,//同步返回
        USRREGIST,
        CHECKMPANDCODE,
        LOGIN,
        CHECKSTATANDCODE,
        FORGETLOGINPWD,
        QUERYTRANSLOGPAGE,
        QUERYTRANSLOG,
        IDCHECK,
        CHECKNEWUSRMP,
        MODIFYNEWUSRMP,
        SETTRANSPWD,
        FORGETTRANSPWD,
        CHECKBINDCARD,//校验绑卡
        QUERYBINDCARD,//查询绑定的卡
        QUERYINDEX,//首页
        MYPREPAYMENT,
        QUERYCOUPONSLIST,
        CHECKCARDISBIND,
        QUERYCARDBIN,//查询卡bin
        BINDCARD,//绑卡
        CHECKTRANSPWD,
        DELETEBINDCARD,//删除卡
        QUERYMESSRESULT,//消息
        TRANSFERCHECKUERMP,
        QUERYTRANSRECODEPAGE,
        QUERYCARDPRODUCTLIST,
        QUERYPAYMETHOD,
        QUERYISNEEDREBINDCARD,
        CODE,
        BUYCARDTRANS,
        QUERYNEWBINDCARD,//查询是否更换卡
        QUERYSINGLECARDTRANSLOG,//单卡交易记录
        QUERYSINGLETRANSFERLOG,//转账交易记录
        QUERYREFTRANSLOGDETAIL,
        QUERYSCPTRANSLOGDETAIL,
        QUERYGOODS,
        QUERYGOODSPAYLIST,
        QUERYGOODSPAYDETAIL,
        GOODSPAY,
        GETGOODS,//领取商品
        MYREWARD,
        QUERYREWARDLOGPAGE//领取记录
    }

}
