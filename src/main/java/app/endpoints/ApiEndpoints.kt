/*
 * Holds the relative server paths, the absolute web page addresses and a few storage key names as
 * members of one singleton. No relative path starts with a slash, while apiBaseUrl ends with one,
 * so joining a base and a path by plain concatenation gives a single separator. The page addresses
 * are string templates over manageBaseUrl, and each is built once, when the object is first
 * initialised. apiBaseUrl is the only var, so it can be reassigned at runtime and later reads
 * return the new value. imageCacheName is the only const, so its value is inlined where it is used
 * at compile time.
 */
package app.endpoints

/**
 * API 集中配置工具
 * */
object ApiEndpoints {

    /*缓存图片名*/
    const val imageCacheName = "image_cache"

    /* 服务区域 */
    val getServiceAreaPath = "api/User/GetServiceArea"

    /* 禁停区域 */
    val noParkingPath = "api/veh/NoParking"

    /* 更换手机号码 */
    val changeAccountPath = "api/User/ChangeAccount"

    /*芝麻信用*/
    val zhimaCreditPath = "api/User/ZhimaCredit"

    /* 还车 */
    val returnCarPath = "api/Veh/ReturnCar"

    /* 判断是否在还车范围 */
    val isReturnCarRangePath = "api/Veh/isReturnCarRange"

    /*获取计时卡*/
    val getFeeRidingCardPath = "app/RidingCard/GetFeeRidingCard"

    /*购买计时卡*/
    val buyFeeRidingCardPath = "app/RidingCard/BuyFeeRidingCard"

    /* 我的骑行卡 */
    val myRidingCardPath = "app/RidingCard/MyRidingCard"

    /* 获取活动 */
    val getActivityPath = "app/Activity/GetActivity"

    /*获取区域灰度等级*/
    val areaGrayLevelPath = "app/V2.0/Area/AreaGrayLevel"

    /*创建微信支付评分单*/
    val createWxpayScorePath = "app/V2.0/UserWxpayScore/CreateWxpayScore"

    /*骑行中的订单*/
    val getRidingOrderPath = "app/V2.0/Order/GetRidingOrder"

    /*支付订单*/
    val payOrderV2Path = "app/V2.0/Order/PayOrder"

    /*获取待支付订单*/
    val getUnpayOrderPath = "app/V2.0/Order/GetUnpayOrder"

    /*返回骑行区域*/
    val getDefinedAreaByVidPath = "app/V2.0/Area/GetDefinedAreaByVid"

    /*获取区域列表*/
    val getDefinedAreaListPath = "app/V2.0/Area/GetDefinedAreaList"

    /*获取活动展示*/
    val getActivityDisplayPath = "app/Activity/GetActivityDisplay"

    /*充值金额*/
    val getRechargePriceV2Path = "app/V2.0/UserWallet/GetRechargePrice"

    /*计费明细*/
    val getOrderChargeDetailListPath = "app/V2.0/Order/GetOrderChargeDetailList"

    // 我的行程（骑行记录）
    val myTripPath = "api/Veh/MyTrip"

    // 我的行程（轨迹）
    val myTripTrailPath = "api/Veh/MyTripTrail"

    // 我的优惠券
    val myCouponPath = "api/User/MyCoupon"

    // 获取区域列表
    val getAreasListPath = "api/User/GetAreasList"

    // 上传图片
    val uploadImgPath = "api/Veh/UploadImg"

    // 上传图片
    val uploadImagesPath = "FileResources/UploadImages"

    // 获取月卡列表
    val getMonthlyCardListPath = "app/RidingCard/GetMonthlyCardList"

    // 获取月卡详情
    val getRidingCardDetailPath = "app/RidingCard/GetRidingcardDetail"

    // 购买月卡
    val buyRidingCardPath = "app/RidingCard/BuyRidingCard"

    // 获取月卡使用次数
    val getMonthCardUseCountPath = "app/RidingCard/GetMonthCardUseCount"

    // 是否加盟商
    val getFranchiserCountPath = "app/Franchiser/GetFranchiserCount"

    // 加盟商申请
    val franchiserApplyPath = "app/Franchiser/FranchiserApply"

    // 故障申请
    val faultApplyPath = "api/Veh/FaultApply"

    // 开锁
    val userSendCmdOpenLockPath = "app/V2.0/UserVehCmd/UserSendCmdOpenLock"

    // 闭锁
    val userSendCmdCloseLockPath = "app/V2.0/UserVehCmd/UserSendCmdCloseLock"

    // 临时开锁
    val userSendCmdTempOpenLockPath = "app/V2.0/UserVehCmd/UserSendCmdTempOpenLock"

    // 临时闭锁
    val userSendCmdTempCloseLockPath = "app/V2.0/UserVehCmd/UserSendCmdTempCloseLock"

    // 寻车
    val userSendCmdCallPath = "app/V2.0/UserVehCmd/UserSendCmdCall"

    // 是否开关锁成功
    val userGetCmdCloseLockPath = "app/V2.0/UserVehCmd/UserGetCmdCloseLock"

    // 获取指令执行状态
    val userGetCmdPath = "app/V2.0/UserVehCmd/UserGetCmd"

    // 获取活动红包
    val activityUserReceiveCouponPath = "app/V2.0/Activity/ActivityUserReceiveCoupon"

    // 获取车辆最新位置
    val vehNewPosPath = "app/V2.0/UserVeh/VehNewPos/"

    // 获取车辆详情
    val vehDetailPath = "App/V2.0/OpVeh/VehDetail"

    // 退押金
    val returnDepositPath = "App/V2.0/UserWallet/ReturnDeposit"

    // 获取退押金信息
    val returnDepositInfoPath = "App/V2.0/UserWallet/ReturnDepositInfo"

    // 取消退押金
    val cancelReturnDepositPath = "App/V2.0/UserWallet/CancelReturnDeposit"

    // 申请退押金
    val applyReturnDepositPath = "App/V2.0/UserWallet/ApplyReturnDeposit"

    // 网页地址
    val manageBaseUrl = "https://manage.rental.example"

    // 帮助中心
    val helpCenterUrl = "$manageBaseUrl/File/Html/helpCenter/helpCenters.html"

    // 促销
    val promotionUrl = "$manageBaseUrl/File/Html/promotion.html"

    // 报告
    val reportUrl = "$manageBaseUrl/File/Html/report.html"

    // 加入我们
    val joinInUrl = "$manageBaseUrl/File/Html/joinIn.html"

    // 通知
    val noticeUrl = "$manageBaseUrl/File/Html/notice.html"

    // 车辆维修
    val repairUrl = "$manageBaseUrl/File/Html/repair.html"

    // 反馈
    val feedbackUrl = "$manageBaseUrl/File/Html/feedback.html"

    // 使用协议
    val userProtocolUrl = "$manageBaseUrl/File/Html/userProtocol.html?type=1"

    // 支付协议
    val paymentAgreementUrl = "$manageBaseUrl/File/Html/paymentAgreement.html?type=1"

    // 隐私政策协议
    val privacyPolicyUrl = "$manageBaseUrl/File/Html/privacyPolicy.html?type=1"

    // 说明
    val explainUrl = "$manageBaseUrl//File/Share/explain.html?type=1"

    /*
     *用户信息key*/
    val userInfoKey = "UserInfo"

    /**
     * This is a plain Int val rather than a const. Unlike imageCacheName, it is read through the
     * object's getter at runtime instead of being inlined into callers.
     */
    val limit = 8

    // api基础地址
    var apiBaseUrl = "https://api.rental.example/"

    // 资源基础地址
    val resourceBaseUrl = "https://res.rental.example/"

    // 用户登录
    val userLoginPath = "app/MenberUser/UserLogin"

    // 用户信息
    val userInfoPath = "app/MenberUser/UserInfo"

    // 获取验证码
    val getCodePath = "api/User/GetCode"

    // 扫码
    val scanPath = "api/Veh/Scan"

    // 余额
    val coinPursePath = "app/MenberUser/CoinPurse"

    // 充值详情
    val rechargeDetailPath = "api/User/RechargeDetail"

    // 充值金额
    val getRechargePricePath = "api/veh/GetRechargePrice"

    // 认证
    val certifyPath = "api/User/Certify"

    // 充值
    val rechargePath = "api/User/Recharge"

    // 指令控制
    val directivePath = "api/Veh/Directive"

    // 锁车
    val vehLockPath = "Veh/VehLock"

    // 获取所有车辆
    val getAllVehPath = "api/Veh/GetALLVeh"

    // 支付订单
    val payOrderPath = "api/veh/PayOrder"

    // 计算费用
    val calculateCostPath = "api/veh/CalculateCost"

    // 获取停车区域
    val parkingAreaPath = "api/Veh/ParkingArea"

    // 获取app参数
    val appParamPath = "api/User/AppParm"

    // 骑行里程
    val travelMilePath = "api/Veh/TravelMile"

    // 预约车辆
    val appointVehPath = "api/Veh/AppointVehAPP"

    // 取消预约
    val cancelAppointVehPath = "api/Veh/CancelAppointVeh"

    // 是否预约车辆
    val getAppointVehPath = "api/Veh/GetAppointVehAPP"
}
