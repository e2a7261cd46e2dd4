/*
 * Holds one demo transaction: its title, category, amount text and whether it is income.
 */
package com.java.myapplication.ui.pages

private data class DemoTx(val title: String, val category: String, val amount: String, val income: Boolean)
