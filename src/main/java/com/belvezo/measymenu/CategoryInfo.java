/*
 * Plain holder for a category's integer id, name and image URL, with capitalised getters and
 * setters and no checks, so the fields stay 0 or null until set.
 */
package com.belvezo.measymenu;

public class CategoryInfo {
	
private int categoryId;
    private String categoryName;
    private String imageUrl;

    public int GetCategoryId()
    {
        return this.categoryId;
    }
    public void SetCategoryId(int cid)
    {
        this.categoryId = cid;
    }
    public String GetCategoryName()
    {
        return this.categoryName;
    }
    public void SetCategoryName(String cname)
    {
        this.categoryName = cname;
    }
    public String GetImageUrl()
    {
        return this.imageUrl;
    }
    public void SetImageUrl(String imgUrl)
    {
        this.imageUrl = imgUrl;
    }
}
