/*
 * Holds one material record decoded from JSON, with snake_case keys mapped to camelCase
 * properties.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price and stock amounts are kept as strings and default to "0" when their keys are missing;
 * status defaults to "available".
 */
@Serializable
data class Material(
    val id: Int,
    val name: String,
    val category: String? = null,
    val unit: String? = null,
    @SerialName("unit_price") val unitPrice: String = "0",
    @SerialName("stock_quantity") val stockQuantity: String = "0",
    @SerialName("min_stock_level") val minStockLevel: String = "0",
    val supplier: String? = null,
    val status: String = "available"
)
