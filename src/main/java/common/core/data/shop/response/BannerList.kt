package common.core.data.shop.response

/** A promotion of the shop, listing products of its own. */
class Banner(val id: String = "", val title: String = "", val imageUrl: String = "")

class BannerList(val items: List<Banner> = emptyList())
