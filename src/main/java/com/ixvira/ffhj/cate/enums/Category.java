/*
 * Lists the goods categories, each with a numeric id, an English key and a display title; ALL
 * covers every category, and NONE has id -291 with a null key and title.
 */
package com.ixvira.ffhj.cate.enums;

public enum Category {

	ALL(-1, "all", "分类"), 
	DRINKS(1, "drinks", "酒水饮料"), 
	SNACKS(2, "snacks", "零食牛奶"), 
	FRUIT(3, "fruit", "新鲜水果"), 
	DRY(4, "dry", "粮油干货"), 
	MAKEUP(5, "makeup", "个护美妆"), 
	CLEAN(6, "clean", "家居清洁"), 
	MATERNAL_CHILD(7, "maternal_child", "母婴"), 
	NONE(-291, null, null);

	public int id;
	public String name;
	public String title;

	private Category(int id, String name, String title) {
		this.id = id;
		this.name = name;
		this.title = title;
	}

	/**
	 * Maps ids 1 to 7 to their constants. Any other id, including -1 and -291, gives ALL, so NONE
	 * is never returned.
	 */
	public static Category getCategory(int id) {
		Category category = null;
		switch (id) {
		case 1:
			category = DRINKS;
			break;
		case 2:
			category = SNACKS;
			break;
		case 3:
			category = FRUIT;
			break;
		case 4:
			category = DRY;
			break;
		case 5:
			category = MAKEUP;
			break;
		case 6:
			category = CLEAN;
			break;
		case 7:
			category = MATERNAL_CHILD;
			break;
		default:
			category = ALL;
			break;
		}

		return category;
	}

}
