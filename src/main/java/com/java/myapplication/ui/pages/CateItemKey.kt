package com.java.myapplication.ui.pages

// cates 列表项 key 的类实现:按下标取出 cate 再交给 key 函数
internal class CateItemKey(
    private val key: (com.java.myapplication.data.HupuPostApi.Cate?) -> Int,
    private val items: List<com.java.myapplication.data.HupuPostApi.Cate?>,
) : Function1<Int, Int> {
    /**
     * The index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Int = key(items[index])
}
