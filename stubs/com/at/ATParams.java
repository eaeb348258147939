// Stand-in for the AT Internet (Xiti) tagging SDK's ATParams: one page or click hit, handed to ATTag by xt_sendTag.
package com.at;

public class ATParams {

	public enum clicType {
		action("A"), navigation("N"), exit("S"), download("T");

		final String code;

		clicType(String code) {
			this.code = code;
		}
	}

	private String mLevel2, mPage;
	private clicType mClic;

	public void setPage(String page) {
		mPage = page;
	}

	public void xt_click(String level2, String name, clicType type) {
		mLevel2 = level2;
		mPage = name;
		mClic = type;
	}

	public void xt_sendTag() {
		ATTag.hit(mLevel2, mPage, mClic == null ? null : mClic.code);
	}
}
