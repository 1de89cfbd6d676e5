/*
 * A banners list that defaults to empty; imageUrl may be null.
 */
package shared.data.entity.banner.model

data class BannerResponse(val banners: List<Banner> = emptyList())

data class Banner(val id: String, val title: String, val imageUrl: String? = null)
