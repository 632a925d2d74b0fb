/*
 * The budget part of the dashboard summary. No screen reads its figures, so it holds none; its keys
 * are skipped when decoding, since the JSON reader ignores unknown keys.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
class BudgetOverview
