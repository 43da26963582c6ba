/*
 * Shows a fixed terms-of-service screen. The terms layout becomes the screen's view, the header
 * gets a back icon and a title, and fifty-eight text views, tv_1 through tv_58, are filled one by
 * one with literal legal text. The activity keeps no fields and loads no data. Every string is a
 * literal passed through UiUtils.getString before it is set, so changing the wording means editing
 * these calls directly. Each lookup is cast and dereferenced with no null check. The activity_term
 * layout must therefore declare backButton, rightButton, titleName and every tv_ id with a
 * matching view type, or initView throws.
 */
package com.eldevel.yuntoosearch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;

/**
 * Fills in the three BaseActivity hooks and holds no state of its own. If the activity is
 * recreated, the same fixed setup simply runs again and the result is identical.
 */
public class TermActivity extends BaseActivity {

	/**
	 * Left empty because this screen has nothing to fetch or prepare; all of its content is
	 * hard-coded in initView.
	 */
	@Override
	protected void initData() {
		
	}

	@Override
	protected View createContentView() {
		// Inflates the terms layout through UiUtils instead of through this activity's own
		// inflater. The root returned here must contain every id that initView looks up.
		return UiUtils.inflate(R.layout.activity_term);
	}

	/**
	 * Sets up the header first and then the body text. findViewById searches the activity's
	 * current content, so these lookups succeed only once the view from createContentView is that
	 * content. Otherwise the first call returns null and the setOnClickListener call below throws
	 * a NullPointerException.
	 */
	@Override
	protected void initView() {
		// The ImageView cast is needed for setImageResource further down. If backButton were
		// declared in the layout as a different view type, this line would throw a
		// ClassCastException before any text is set.
		ImageView backBtn = (ImageView) findViewById(R.id.backButton);
		// Clicking the back icon is the header's only action, because the right button is hidden
		// below. The anonymous listener calls finish on the enclosing activity.
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends only this activity, so whichever screen launched it shows again. No result
				// is set, so a caller that used startActivityForResult receives RESULT_CANCELED.
				finish();
			}
		});
		// Sets the drawable from code after the listener is attached. This replaces whatever image
		// the layout assigns to backButton, so changing the icon there has no visible effect.
		backBtn.setImageResource(R.drawable.icon_back);
		// GONE rather than INVISIBLE takes the right button out of the header's layout, so it
		// occupies no space. Because its visibility is reset on every initView call, the screen
		// never shows it.
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		((TextView)findViewById(R.id.titleName)).setText(UiUtils.getString("服务条款"));
		
		
		((TextView)findViewById(R.id.tv_1)).setText(UiUtils.getString("“示例传媒”软件权利声明"));
		((TextView)findViewById(R.id.tv_2)).setText(UiUtils.getString("    “示例传媒”软件是示例传媒集团（以下简称“示例传媒”）提供的一款新媒体软件，向广大用户提供优质视觉内容的展示、推荐及链接服务。"));
		((TextView)findViewById(R.id.tv_3)).setText(UiUtils.getString("    1、在使用示例传媒软件前，请您务必仔细阅读并透彻理解本声明，包括其中对示例传媒责任的免除或限制条款，以及对您的权利限制条款。您可以选择不使用该功能，但如果您使用该功能，您的使用行为将被视为对本声明全部内容的认可，并同意接受本声明全部条款的约束。您在使用中若有违反本声明的相关规定，示例传媒有权终止您的示例传媒软件使用资格被并保留追究相关法律责任的权利。"));
		((TextView)findViewById(R.id.tv_4)).setText(UiUtils.getString("    2、示例传媒对示例传媒软件（包括但不限于软件中包含的数据和程序、代码、文档、界面实际、图表）中所包含的受知识产权或其他法律保护的资料享有相应的权利；除图片、视频、音乐内容的版权由作者依法享有外，示例传媒软件的整体内容版权归示例传媒所有。示例传媒所有和享有的知识产权，不因任何使用行为而发生转移。"));
		((TextView)findViewById(R.id.tv_5)).setText(UiUtils.getString("    3、使用示例传媒软件并不会使您获得或拥有任何属于我们或第三方的知识产权。示例传媒软件中链接的图片、视频、音乐作品的所有权利均属于作者，请勿传播、复制、改编、修改或以其他方式不当使用他人作品，包括但不限于转载、链接、下载、复制、编辑、修改、变更、上传、分享、发行、表演、衍生其他作品、创作衍生品、诋毁、破坏作品技术保护措施等。"));
		((TextView)findViewById(R.id.tv_6)).setText(UiUtils.getString("    4、示例传媒软件所提供的内容均来自于用户上传、及第三方网站，我们对其中任何内容的合法性、准确性、完整性和可靠性概不负责，亦不承担任何法律责任，亦不对该等链接到的内容作出任何明示或默示的保证，包括但不限于有关所有权、质量、没有侵犯第三方权利、没有病毒的保证。"));
		((TextView)findViewById(R.id.tv_7)).setText(UiUtils.getString("    5、示例传媒将以最大努力维护示例传媒软件正常运行，但您应对使用示例传媒软件的结果自行承担风险示例传媒对此不做任何承诺或保证，不保证服务不中断，不保证您所浏览的内容的安全性、准确性、完整性、合法性及可靠性，不保证第三方网站是否对其所提供的内容均拥有合法、有效、完整的知识产权，对您的数据损失、丢失或服务停止不承担任何责任，由于网络带宽、手机（或其他电子设备）硬件限制等任何原因造成您无法正常使用示例传媒软件，示例传媒不承担任何法律责任。"));
		((TextView)findViewById(R.id.tv_8)).setText(UiUtils.getString("    6、在内容详情页面，示例传媒会提示该内容的作者、来源等信息。"));
		((TextView)findViewById(R.id.tv_9)).setText(UiUtils.getString("    7、任何网站、作者如果不想被示例传媒搜索并链接到示例传媒软件，应该及时向我们反映，或者在其网站页面或内容中加注拒绝收录的标记，否则，我们将依照惯例视其为可收录网站或内容。"));
		((TextView)findViewById(R.id.tv_10)).setText(UiUtils.getString("    8、如果我们有理由相信第三方所提供内容违反了我们的政策或违法，我们有权断开相关链接内容或屏蔽其链接。如果您认为示例传媒搜索链接到的内容侵犯了您的著作权等知识产权并希望通知我们，可以书面方式发往如下地址：contact@company.example"));
		((TextView)findViewById(R.id.tv_11)).setText(UiUtils.getString("    9、请勿滥用或干扰示例传媒软件服务，包括但不限于将示例传媒软件服务用于非法目的，篡改与示例传媒软件相关的计算机代码，使用与示例传媒、示例传媒相关的标志或文字，攻击示例传媒的服务器，删除、隐藏或修改任何与示例传媒软件服务相关的声明等。"));
		((TextView)findViewById(R.id.tv_12)).setText(UiUtils.getString("    10、敬请注意我们有权不时修改本权利声明。任何对本权利声明的修改将同步更新于示例传媒服务器，您对示例传媒的升级可以帮助您获得修改后的权利声明。"));
		((TextView)findViewById(R.id.tv_13)).setText(UiUtils.getString("    11、对不遵守本声明或其他违法、恶意使用示例传媒软件服务者，我们保留追究其法律责任的权利。"));
		
		
		((TextView)findViewById(R.id.tv_14)).setText(UiUtils.getString("“示例传媒”软件用户协议"));
		((TextView)findViewById(R.id.tv_15)).setText(UiUtils.getString("一、用户协议的接受"));
		((TextView)findViewById(R.id.tv_16)).setText(UiUtils.getString("    1.1 本用户协议（简称“协议”）系由您与示例传媒集团（以下简称“示例传媒”）所订立的相关权利义务规范，用以描述示例传媒通过“示例传媒”软件向您提供服务及您使用“示例传媒”软件服务所涉及的详细规定。因此，请您于开始使用“示例传媒”软件前，切实详细地阅读本协议的所有内容。"));
		((TextView)findViewById(R.id.tv_17)).setText(UiUtils.getString("    1.2 只要您开始使用示例传媒提供的“示例传媒”软件，即表示您已无条件接受了本协议的相关规定及示例传媒就此公布的各项管理规定，并愿意受其约束。如果发生纠纷，您应自行承担事实上未认真阅读本条款的责任，不得以未仔细阅读为由进行抗辩。"));
		((TextView)findViewById(R.id.tv_18)).setText(UiUtils.getString("二、服务内容"));
		((TextView)findViewById(R.id.tv_19)).setText(UiUtils.getString("    2.1 “示例传媒”软件是示例传媒提供的一款新媒体软件，示例传媒通过“示例传媒”软件向广大用户提供优质视觉内容的展示、推荐及链接服务（以下简称“示例传媒服务”）。"));
		((TextView)findViewById(R.id.tv_20)).setText(UiUtils.getString("    2.2 除非另有明确约定，“示例传媒”软件增强或强化目前服务功能的所有新功能，包括新的产品以及新的服务，均自动适用本协议的约定。"));
		((TextView)findViewById(R.id.tv_21)).setText(UiUtils.getString("    2.3 您应当自行负担使用示例传媒服务所需的设备（例如个人手机、及其他与接入互联网或移动网有关的装置）及所需的费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费。"));
		((TextView)findViewById(R.id.tv_22)).setText(UiUtils.getString("三、使用规则"));
		((TextView)findViewById(R.id.tv_23)).setText(UiUtils.getString("    3.1 您应就自身使用示例传媒服务的行为负责，并保证在使用示例传媒服务的过程中遵循以下原则："));
		((TextView)findViewById(R.id.tv_24)).setText(UiUtils.getString("    （1）遵守中国有关的法律和法规；"));
		((TextView)findViewById(R.id.tv_25)).setText(UiUtils.getString("    （2）遵守本条款及示例传媒发布的相关管理规定；"));
		((TextView)findViewById(R.id.tv_26)).setText(UiUtils.getString("    （3）不得以任何形式侵犯第三方及示例传媒的合法利益；"));
		((TextView)findViewById(R.id.tv_27)).setText(UiUtils.getString("    （4）不得将示例传媒提供的服务用于任何非法或侵权活动，包括但不限于将其用于展示、传播包含色情、种族主义、低级趣味、淫秽、诽谤中伤、污辱性质的资料，以及传播任何针对宗教、民族传统、人种、性别、年龄的各种仇恨、歧视和偏见的内容。"));
		((TextView)findViewById(R.id.tv_28)).setText(UiUtils.getString("    3.2 示例传媒有权对您使用服务的情况进行审查和监督，如示例传媒根据自身独立判断认为您存在违法或违约行为的，有权要求您纠正相应行为，并采取一切必要的措施（包括但不限于更改或删除您发布或上传的内容、暂停或终止您使用示例传媒服务的权利等）以减轻您行为造成的影响。但您确认，示例传媒的审查行为并不为其设置任何责任，也不免除您的任何义务。"));
		((TextView)findViewById(R.id.tv_29)).setText(UiUtils.getString("    3.3 您应保证自身对“示例传媒”软件的使用行为的合法性、正当性，且不得对客户端进行反编译、反汇编、破解等行为。"));
		((TextView)findViewById(R.id.tv_30)).setText(UiUtils.getString("    3.4 请勿滥用或干扰示例传媒软件服务，包括但不限于将示例传媒软件服务用于非法目的，篡改与示例传媒软件相关的计算机代码，使用与示例传媒、艺术示例传媒相关的标志或文字，攻击的服务器，删除、隐藏或修改任何与软件服务相关的声明等。"));
		((TextView)findViewById(R.id.tv_31)).setText(UiUtils.getString("    3.5 您了解并认可，在您使用服务公开发表内容(例如图文故事、评论)时，须遵守社会公序良德和相关法律法规，且不得发布和上传如下内容："));
		((TextView)findViewById(R.id.tv_32)).setText(UiUtils.getString("    （1）违反宪法确定的基本原则的"));
		((TextView)findViewById(R.id.tv_33)).setText(UiUtils.getString("    （2）违反我国法律、法规及其它规定的"));
		((TextView)findViewById(R.id.tv_34)).setText(UiUtils.getString("    （3）违背社会公序良俗，有损社会公共利益的"));
		((TextView)findViewById(R.id.tv_35)).setText(UiUtils.getString("    （4）侵害第三方合法权益的文件或信息，包括但不限于病毒代码、黑客程序、软件破解注册信息等"));
		((TextView)findViewById(R.id.tv_36)).setText(UiUtils.getString("    （5）未获合法授权的文章、图片、音乐、视频、应用等"));
		((TextView)findViewById(R.id.tv_37)).setText(UiUtils.getString("    （6）广告内容或链接"));
		((TextView)findViewById(R.id.tv_38)).setText(UiUtils.getString("    （7）违反信息发布政策或损害合法权益的"));
		((TextView)findViewById(R.id.tv_39)).setText(UiUtils.getString("    3.6 有权对您发布和上传的内容进行审核，如根据自身独立判断认为您所发布、上传的内容包含前述情况的，有权直接删除相关内容，且无需另行通知您。您在此确认，的审核行为并不为其设置任何义务，也不能免除您的任何责任。"));
		((TextView)findViewById(R.id.tv_40)).setText(UiUtils.getString("    3.7 由于您发布上传的内容带来的法律纠纷或其它后果，需要由您自行承担。"));
		((TextView)findViewById(R.id.tv_41)).setText(UiUtils.getString("    3.8 您在使用过程中创作内容所包含的权利将依法归您自行所有。但您应了解，对于您通过服务发布、上传至可公开获取区域的任何内容，均视为您已同意授权获得相应内容在全世界范围内免费的、永久性的、不可撤销的、非独家的和完全再许可的权利和许可，以使用、复制、修改、改编、出版、翻译、据以创作衍生作品、传播、表演和展示此等内容（整体或部分），和/或将此等内容编入当前已知的或以后开发的其他任何形式的作品、媒体或技术中。"));
		((TextView)findViewById(R.id.tv_42)).setText(UiUtils.getString("    3.9 如果根据自身独立判断认为您对的使用超出了合理范围，我们有权对您就服务的使用进行限制，您应自行承担由此引发的责任及损失。"));
		((TextView)findViewById(R.id.tv_43)).setText(UiUtils.getString("四、知识产权"));
		((TextView)findViewById(R.id.tv_44)).setText(UiUtils.getString("    4.1 服务的相关著作权、专利权、商标、商业秘密及其它任何所有权或权利（包括但不限于“”软件等），均由独占性所有。非经的同意，您不得擅自披露或使用。"));
		((TextView)findViewById(R.id.tv_45)).setText(UiUtils.getString("    4.2 使用软件并不会使您获得或拥有任何属于或第三方的知识产权。软件中链接的图片、视频、音乐作品的所有权利均属于作者，请勿传播、复制、改编、修改或以其他方式不当使用他人作品，包括但不限于转载、链接、下载、复制、编辑、修改、变更、上传、分享、发行、表演、衍生其他作品、创作衍生品、诋毁、破坏作品技术保护措施等。"));
		((TextView)findViewById(R.id.tv_46)).setText(UiUtils.getString("    4.3 具体可参见《“”软件权利说明》。"));
		((TextView)findViewById(R.id.tv_47)).setText(UiUtils.getString("五、免责声明"));
		((TextView)findViewById(R.id.tv_48)).setText(UiUtils.getString("    5.1 “”软件所提供的内容均来自于用户上传、及第三方网站，我们对其中任何内容的合法性、准确性、完整性和可靠性概不负责，亦不承担任何法律责任，亦不对该等链接到的内容作出任何明示或默示的保证，包括但不限于有关所有权、质量、没有侵犯第三方权利、没有病毒的保证。"));
		((TextView)findViewById(R.id.tv_49)).setText(UiUtils.getString("    5.2 将以最大努力维护软件正常运行，但您应对使用软件的结果自行承担风险，对此不做任何承诺或保证，不保证服务不中断，不保证您所浏览的内容的安全性、准确性、完整性、合法性及可靠性，不保证第三方网站是否对其所提供的内容均拥有合法、有效、完整的知识产权，对您的数据损失、丢失或服务停止不承担任何责任，由于网络带宽、手机（或其他电子设备）硬件限制等任何原因造成您无法正常使用软件，不承担任何法律责任。"));
		((TextView)findViewById(R.id.tv_50)).setText(UiUtils.getString("    5.3 示例传媒在此特别提请您注意：示例传媒仅为用户提供上传空间服务及为用户提供内容展示服务，任何经由示例传媒服务而发布、上传的文字、音乐、图片、视频或其它资料（以下简称「内容 」），无论系公开还是私下传送，均由内容提供者承担责任。如果您发现示例传媒上展示的内容侵犯了您的合法权利，请根据本条款附件《知识产权保护声明》的相关规定，按指定格式向我们发送权利通知，我们会按照法律规定做出相应处理。"));
		((TextView)findViewById(R.id.tv_51)).setText(UiUtils.getString("六、服务变更、中断与终止"));
		((TextView)findViewById(R.id.tv_52)).setText(UiUtils.getString("    6.1 示例传媒所提供的服务存在因包括不可抗力、计算机病毒或黑客攻击、系统不稳定、您所在位置、通信线路、示例传媒自身运营调整、合作伙伴调整等因素造成的服务中断或不能满足您要求的风险。"));
		((TextView)findViewById(R.id.tv_53)).setText(UiUtils.getString("    6.2 示例传媒可能随时变更、中断或终止部分或全部的服务且无需另行对您进行通知，请注意定期对您存放在示例传媒网络服务上的数据进行备份，以避免损失。"));
		((TextView)findViewById(R.id.tv_54)).setText(UiUtils.getString("    6.3 如您欲使用示例传媒提供的服务，须承担以上风险，示例传媒对您或任何第三人由此遭受的损害均不承担赔偿责任。"));
		((TextView)findViewById(R.id.tv_55)).setText(UiUtils.getString("七、法律适用和争议解决"));
		((TextView)findViewById(R.id.tv_56)).setText(UiUtils.getString("    本协议的解释、效力及纠纷的解决，适用于中华人民共和国（不包括港澳台地区）法律。因使用示例传媒服务产生的或与此相关的纠纷，示例传媒及您均有权将其提交至北京仲裁委员会通过仲裁方式解决。仲裁裁决是终局的，对各方均有约束力"));
		((TextView)findViewById(R.id.tv_57)).setText(UiUtils.getString("八、本协议的变更和修改"));
		((TextView)findViewById(R.id.tv_58)).setText(UiUtils.getString("    示例传媒有权随时对本协议进行修改，并且一旦发生协议条款的变更，示例传媒将在相关页面上提示修改的内容；您如果不同意本协议的修改，应当立即停止使用示例传媒服务；如果您选择在本协议变更后继续使用示例传媒服务，则视为您已经接受并愿意遵守本协议的修改。"));
		
		
	}
}
