/*
 * Describes a Serializable service with its category, pictures, items and pricing fields, where
 * every field except id may be null and quantity defaults to zero.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

/**
 * Because quantity is a mutable constructor property of a data class, changing it also changes
 * equals, hashCode and toString for that instance.
 */
data class Service(
    val had_problem: Boolean?,
    val observation: String?,
    val order_number: Int?,
    val service_items: List<ServiceItem>?,
    val start_time: Any?,
    val status: String?,
    val to: String?,
    val total: Int?,
    val category:Category?,
    val cover: String?,
    val discount: String?,
    val id:String,
    val isFavorite: Boolean?,
    val name:String?,
    val pictures: List<Picture>?,
    val price:Float?,
    val price_discount:Float?,
    val price_type:String?,
    val checklist_after: String?,
    val checklist_before: String?,
    val tax: Int?,
    var quantity: Int = 0
): Serializable
