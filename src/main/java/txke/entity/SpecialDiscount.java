package txke.entity;

/**
 * 某些专题有额外的淘宝折扣
 */
public class SpecialDiscount {
	/**当前价格**/
	public String price;

	/**卖家的昵称**/
	public String nick;

	/**购买量**/
	public String volume;

	/**优惠价格**/
	public String coupon_price;

	/**佣金数量**/
	public String commission_num;

	/**商品的标题**/
	public String title;

	/**优惠开始时间**/
	public String startTime;

	/**点击的url**/
	public String click_url;

	/**
	 * Kept as text like every other field in this class; nothing here parses it.
	 */
	public String credit;

	/**比率**/
	public String rate;

	/**所在地**/
	public String location;
	
	/**优惠结束时间**/
	public String endTime;
	
	/**图片地址**/
	public String pic_url;
}
