/*
 * API wrapper whose data may be null, plus a page that holds a list of items.
 */
package ua.com.wl.dlp.data.api.responses

data class Resource<out T>(val data: T?)

data class CouponsPage<out T>(val items: List<T>)
