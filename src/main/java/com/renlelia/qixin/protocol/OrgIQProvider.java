/*
 * Parses organisation replies wrapped in a jeExtension element into IQ objects. parseIQ scans for
 * a known request element, creates the matching IQ and hands the parser to a helper that fills it.
 * Every helper advances the same parser and returns once it reaches its own closing tag, so the
 * caller resumes just after the part already read; nested helpers such as parseTenement,
 * parseVCardFields and parseTenementInfo keep the same contract. Numeric attributes or text that
 * fail to parse fall back to 0, and most missing text falls back to an empty string through
 * emptyIfNull.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.service.ExtAttr;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Meta;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.Tenement;
import com.renlelia.qixin.service.TenementInfo;
import com.renlelia.qixin.service.Vcard;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrgIQProvider implements IQProvider {

    private static final String TAG = OrgIQProvider.class.getSimpleName();
    private static final String LOG_TAG = "OrgAnaly_" + TAG;

    private int requestType = -1;
    private static final int REQUEST_GET_TENEMENTS = 0;//查询企业
    private static final int REQUEST_SUBSCRIBE_TENEMENT = 1;//updateVCard
    private static final int REQUEST_DOWNLOAD_ORGANIZATION = 2;//下载组织架构
    private static final int REQUEST_GET_VCARD = 3;//获取个人资料
    private static final int REQUEST_SEARCH_VCARD = 4;//批量查询部分字段
    private static final int REQUEST_CREATE_TENEMENT = 5;//创建企业
    private static final int REQUEST_INVITE_TENEMENT = 6;//反向通知邀请入企业
    private static final int REQUEST_QUERY_FULL_DEPARTMENT = 7;//查询完整部门

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Stays null, and is returned as null, when the scan reaches jeExtension's end or the
        // document's end without meeting a recognised element.
        IQ iq = null;

        // Starts from the current event rather than calling next() first, so the start tag the
        // parser already sits on is examined too.
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {

                // Both spellings are handled alike. Passing the actual name as parent makes
                // parseTenements stop at the matching end tag.
                if (parser.getName().equals("getTenements") || parser.getName().equals("getTenement")) {//getTenement
                    requestType = REQUEST_GET_TENEMENTS;
                    GetTenementsIQ tenementIQ = new GetTenementsIQ();
                    long startTime = System.currentTimeMillis();
                    parseTenements(parser, tenementIQ, parser.getName());
                    long endTime = System.currentTimeMillis();
                    JeLog.d(LOG_TAG, "parser GetTenements, time exhaust: " + (endTime - startTime) + "ms");
                    // The getTenements, createTenement and updateVCard branches leave the loop at
                    // once, so the rest of jeExtension is not read. The later branches keep
                    // scanning instead, and a second recognised element would replace iq.
                    iq = tenementIQ;
                    break;
                } else if (parser.getName().equals("createTenement")) {//createTenement
                    requestType = REQUEST_CREATE_TENEMENT;
                    CreateTenementIQ createTenementIQ = new CreateTenementIQ();
                    parseCreatedTenement(parser, createTenementIQ, parser.getName());
                    iq = createTenementIQ;
                    break;
                } else if (parser.getName().equals("updateVCard")) {
                    requestType = REQUEST_SUBSCRIBE_TENEMENT;
                    UpdateVCardIQ updateVCardIQ = new UpdateVCardIQ();
                    // Only the version attribute is read. The children of updateVCard are not
                    // parsed, and the parser stays on its start tag.
                    updateVCardIQ.setLabel(parser.getAttributeValue("", "version"));
                    iq = updateVCardIQ;
                    break;
                } else if (parser.getName().equals("downloadOrg3")) {
                    requestType = REQUEST_DOWNLOAD_ORGANIZATION;
                    DownloadOrgIQ downloadOrgIQ = new DownloadOrgIQ();
                    iq = downloadOrgIQ;
                    // parseDownloadOrg returns at </downloadOrg3>, and the outer loop then
                    // continues until </jeExtension> or the document's end.
                    parseDownloadOrg(parser, downloadOrgIQ);
                } else if (parser.getName().equals("getVCard")) {
                    requestType = REQUEST_GET_VCARD;
                    GetVCardIQ getVCardIQ = new GetVCardIQ();
                    iq = getVCardIQ;

                    boolean withDn = false;
                    String withDnString = "";
                    try {
                        // Boolean.parseBoolean returns true only for "true" in any letter case and
                        // false for null, so a missing or odd withDn attribute gives false.
                        withDnString = parser.getAttributeValue("", "withDn");
                        withDn = Boolean.parseBoolean(withDnString);
                    } catch (Exception e) {
                        JeLog.d(TAG, "withDn is : " + withDnString);
                    }

                    getVCardIQ.setWithDn(withDn);

                    parseGetVCard(parser, getVCardIQ);

                } else if (parser.getName().equals("getVCards")) {
                    requestType = REQUEST_SEARCH_VCARD;
                    GetVCardsIQ getVCardsIQ = new GetVCardsIQ();
                    iq = getVCardsIQ;
                    parseGetVCards(parser, getVCardsIQ);
                } else if (parser.getName().equals("invite")) {
                    requestType = REQUEST_INVITE_TENEMENT;
                    TenementInviteIQ tenementInviteIQ = new TenementInviteIQ();
                    iq = tenementInviteIQ;
                    parseInvite(parser, tenementInviteIQ);
                } else if (parser.getName().equals("getFullDepartment")) {
                    requestType = REQUEST_QUERY_FULL_DEPARTMENT;
                    GetFullDepartmentIQ getFullDepartmentIQ = new GetFullDepartmentIQ();
                    iq = getFullDepartmentIQ;
                    parseFullDepartment(parser, getFullDepartmentIQ);
                }
            } else if (eventType == XmlPullParser.END_TAG) {//jeExtension
                // End tags of other elements are stepped over; only the wrapper's closing tag
                // stops the scan here.
                if (parser.getName().equals("jeExtension")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        return iq;
    }

    /**
     * Used wherever parsed text may be null, so the model objects receive "" instead.
     */
    private String emptyIfNull(String val) {
        if (val == null) {
            val = "";
        }
        return val;
    }

    /**
     * 解析getTenements和getTenement
     */
    public void parseTenements(XmlPullParser parser, GetTenementsIQ iq, String parent) throws IOException, XmlPullParserException {
        // Steps past the parent's start tag before the loop. Every tenement child is added, so one
        // reply can carry several tenements.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    // The id attribute must be read while the parser is still on this start tag,
                    // because parseTenement moves it past the attributes.
                    Tenement tenement = new Tenement(parser.getAttributeValue(null, "id"));
                    parseTenement(parser, tenement);

                    iq.addTenement(tenement);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Stops only at the end tag whose name was passed in. End tags inside a tenement
                // are consumed by parseTenement and never reach this check.
                if (parser.getName().equals(parent)) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Unlike parseTenements, this keeps only the first tenement. It returns right after that
     * tenement's end tag, without reading on to the parent's end tag.
     */
    private void parseCreatedTenement(XmlPullParser parser, CreateTenementIQ iq, String parent) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tenement")) {
                    Tenement tenement = new Tenement(parser.getAttributeValue(null, "id"));
                    parseTenement(parser, tenement);
                    iq.setTenement(tenement);
                    break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(parent)) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析tenement
     */
    public void parseTenement(XmlPullParser parser, Tenement tenement) throws IOException, XmlPullParserException {
        // Reads the children of one tenement and returns at </tenement>. nextText leaves the
        // parser on each field's END_TAG, so the following next() moves past it.
        int eventType = parser.next();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("sipCode")) {
                    // nextText returns the element's text and throws XmlPullParserException if the
                    // element contains child elements.
                    String sipCode = parser.nextText();
                    sipCode = emptyIfNull(sipCode);
                    tenement.setSipCode(sipCode);
                } else if (parser.getName().equals("name")) {
                    String tenementName = parser.nextText();
                    tenementName = emptyIfNull(tenementName);
                    tenement.setName(tenementName);
                } else if (parser.getName().equals("shortName")) {
                    String shortName = parser.nextText();
                    shortName = emptyIfNull(shortName);
                    tenement.setShortName(shortName);
                } else if (parser.getName().equals("isVoiceGatawayEnabled")) {
                    String isVoiceGatawayEnabled = parser.nextText();
                    isVoiceGatawayEnabled = emptyIfNull(isVoiceGatawayEnabled);
                    // An empty or missing value becomes "", which Boolean.valueOf turns into
                    // false.
                    tenement.setVoiceGatewayEnable(Boolean.valueOf(isVoiceGatawayEnabled));
                } else if (parser.getName().equals("creationDate")) {
                    String creationDate = parser.nextText();
                    creationDate = emptyIfNull(creationDate);
                    tenement.setCreationDate(creationDate);
                } else if (parser.getName().equals("userCount")) {
                    // Non-numeric text such as "12a" logs the error and leaves the count at 0.
                    int count = 0;
                    try {
                        count = Integer.parseInt(emptyIfNull(parser.nextText()));
                    } catch (NumberFormatException e) {
                        JeLog.e(TAG, e.getMessage());
                    }
                    tenement.setUserCount(count);
                } else if (parser.getName().equals("status")) {
                    String status = parser.nextText();
                    // A missing or empty status becomes "active", not "" as most other fields do.
                    if(TextUtils.isEmpty(status)){
                        status = "active";
                    }
                    tenement.setStatus(status);
                } else if (parser.getName().equals("icon")) {
                    String icon = parser.nextText();
                    icon = emptyIfNull(icon);
                    tenement.setIcon(icon);
                } else if(parser.getName().equals("superAdmin")){
                    // The administrators come from a jid attribute, not from text, and a missing
                    // jid becomes "". addAdmin is called once for each admin element, while
                    // superAdmin keeps the last one seen.
                    String superAdimnId = parser.getAttributeValue("", "jid");
                    if(TextUtils.isEmpty(superAdimnId)){
                        superAdimnId = "";
                    }
                    tenement.setSuperAdmin(superAdimnId);
                } else if(parser.getName().equals("admin")){
                    String adminId = parser.getAttributeValue("", "jid");
                    if(TextUtils.isEmpty(adminId)){
                        adminId = "";
                    }
                    tenement.addAdmin(adminId);
                } else if (parser.getName().equals("departments")) {
                    // parseDepartments returns at </departments>, so the tenement loop resumes
                    // after the whole list.
                    parseDepartments(parser, tenement);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("tenement")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    public void parseDepartments(XmlPullParser parser, Tenement tenement) throws IOException, XmlPullParserException {

        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("department")) {
                    // These four attributes are passed on as read and may be null when absent.
                    // Only the two numeric ones get defaults.
                    String id = parser.getAttributeValue("", "id");
                    String parenetId = parser.getAttributeValue("", "parentId");
                    String displayName = parser.getAttributeValue("", "name");
                    String version = parser.getAttributeValue("", "version");
                    int memberCount = 0;
                    try {
                        // Integer.parseInt(null) throws NumberFormatException, so a missing
                        // memberCount or order is logged and gives 0, just as a non-numeric one
                        // does.
                        memberCount = Integer.parseInt(parser.getAttributeValue("", "memberCount"));
                    } catch (NumberFormatException e) {
                        JeLog.e(TAG, e.getMessage());
                    }
                    int order = 0;
                    try {
                        order = Integer.parseInt(parser.getAttributeValue("", "order"));
                    } catch (NumberFormatException e) {
                        JeLog.e(TAG, e.getMessage());
                    }

                    // Each department is tagged with the owning tenement's id, read from the
                    // Tenement already built by the caller.
                    Department department = new Department(tenement.getTid(), id, parenetId, displayName, version, memberCount, order);
                    tenement.addDepartment(department);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("departments")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * 解析downloadOrg3中的downloadURL
     */
    void parseDownloadOrg(XmlPullParser parser, DownloadOrgIQ iq) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("downloadURL")) {
                    // The text of downloadURL is stored through setDepartmentId. An empty element
                    // gives END_TAG here, so nothing is set.
                    if (parser.next() == XmlPullParser.TEXT) {
                        String departmentId = emptyIfNull(parser.getText());
                        iq.setDepartmentId(departmentId);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("downloadOrg3")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * @param parser
     * @param vCardIqpackage
     * @throws IOException
     * @throws XmlPullParserException void
     * @Title: parseGetVCard
     * @Description: 解析获取个人明片信息
     */
    void parseGetVCard(XmlPullParser parser, GetVCardIQ vCardIqpackage) throws IOException, XmlPullParserException {
        // These defaults apply only to a vCard that arrives before any user element.
        String jid = "";
        String userversion = "0";
        int eventType;


        do {
            // Calls next() at the top of each pass, which skips the getVCard start tag on the
            // first pass just as the other helpers do before their loops.
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("user")) {
                    // The values from the latest user element carry over to the vCard that
                    // follows. getAttributeValue gives null for a missing attribute, and that null
                    // replaces the defaults.
                    jid = parser.getAttributeValue("", "jid");
                    userversion = parser.getAttributeValue("", "version");
                } else if (parser.getName().equals("vCard")) {
                    Vcard vcard = new Vcard(jid);

                    vcard.setVersion(userversion);
                    parseVCardFields(parser, vcard);

                    // One Vcard is added for each vCard element, so several user and vCard pairs
                    // in one reply give several entries.
                    vCardIqpackage.addVcard(vcard);//保存vcard信息
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("getVCard")) {
                    break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * @param parser
     * @param searchVCardsIQ
     * @throws IOException
     * @throws XmlPullParserException void
     * @Description: 解析获取部分个人明片信息
     */
    void parseGetVCards(XmlPullParser parser, GetVCardsIQ searchVCardsIQ) throws IOException, XmlPullParserException {
        String jid = "";
        String userversion = "0";
        String mainVersion = "0";
        int eventType;


        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("count")) {
                    int count = 0;
                    try {
                        // Empty or non-numeric count text leaves the total at 0, without logging.
                        count = Integer.parseInt(emptyIfNull(parser.nextText()));
                    } catch (NumberFormatException e) {
                    }

                    searchVCardsIQ.setTotal(count);

                } else if (parser.getName().equals("user")) {
                    jid = parser.getAttributeValue("", "jid");
                    userversion = parser.getAttributeValue("", "version");
                    mainVersion = parser.getAttributeValue("", "mainVersion");

                    // Recorded for every user element, even when no vCard element follows it.
                    searchVCardsIQ.putParam(jid, mainVersion);

                } else if (parser.getName().equals("vCard")) {
                    // Takes jid, version and mainVersion from the most recent user element, which
                    // must come before its vCard.
                    Vcard vcard = new Vcard(jid);

                    vcard.setVersion(userversion);
                    vcard.setMainVersion(mainVersion);

                    parseVCardFields(parser, vcard);

                    searchVCardsIQ.addVCard(vcard);//保存vcard信息
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("getVCards")) {
                    break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    void parseVCardFields(XmlPullParser parser, Vcard vcard) throws IOException, XmlPullParserException {
        // Reads the fields of one vCard until </vCard>. Each field's attributes go into a Meta
        // keyed by the element name, and its text goes into the matching setter.
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("name")) {
                    // parseMeta must run before nextText, while the parser is still on the start
                    // tag; afterwards the attributes are gone. parseMeta does not move the parser,
                    // so getName still returns the field's name.
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String nickName = parser.nextText();
                    nickName = emptyIfNull(nickName);
                    vcard.setNickName(nickName);
                } else if (parser.getName().equals("englishName")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String engName = parser.nextText();
                    engName = emptyIfNull(engName);
                    vcard.setEngName(engName);
                } else if (parser.getName().equals("avatar")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String avatar = parser.nextText();
                    avatar = emptyIfNull(avatar);
                    vcard.setAvatarUrl(avatar);
                } else if (parser.getName().equals("gender")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String sex = parser.nextText();
                    // Only "0", "1" and "2" are kept; null or any other value, e.g. "3" or "",
                    // becomes "1".
                    if (sex == null) {
                        sex = "1";
                    } else {
                        if (!sex.equals("0") && !sex.equals("1") && !sex.equals("2")) {
                            sex = "1";
                        }
                    }
                    vcard.setSex(sex);
                } else if (parser.getName().equals("signature")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String signature = parser.nextText();
                    signature = emptyIfNull(signature);
                    vcard.setSignatrue(signature);
                } else if (parser.getName().equals("full_py")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String pinyin = parser.nextText();
                    pinyin = emptyIfNull(pinyin);
                    vcard.setPinyin(pinyin);
                } else if (parser.getName().equals("short_py")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String shortPinyin = parser.nextText();
                    shortPinyin = emptyIfNull(shortPinyin);
                    vcard.setShortPinyin(shortPinyin);
                } else if (parser.getName().equals("sipAccount")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String sipAccount = parser.nextText();
                    sipAccount = emptyIfNull(sipAccount);
                    // The sip account is wrapped with 0 as the second PhoneNum argument, and
                    // mobile below with 1.
                    vcard.setSipAccount(new PhoneNum(sipAccount, 0));
                } else if (parser.getName().equals("mobile")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String workCell = parser.nextText();
                    workCell = emptyIfNull(workCell);
                    vcard.setWorkCell(new PhoneNum(workCell, 1));
                } else if (parser.getName().equals("email")) {
                    Meta meta = parseMeta(parser);
                    vcard.addMeta(parser.getName(), meta);
                    String email = parser.nextText();
                    email = emptyIfNull(email);
                    vcard.setCompanyEmail(email);
                } else if (parser.getName().equals("tenement")) {
                    // A tenement inside a vCard is read by parseTenementInfo, which returns at its
                    // </tenement>. The vCard loop then goes on with the next field.
                    String tid = parser.getAttributeValue("", "id");
                    TenementInfo info = new TenementInfo(tid);
                    parseTenementInfo(parser, info);
                    vcard.addTenement(info);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("vCard")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads the per-tenement fields of a vCard until </tenement>, then sorts the info. The setters
     * that take three arguments receive "" first, the text second and the field's Meta order
     * third.
     */
    private void parseTenementInfo(XmlPullParser parser, TenementInfo info) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("org")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String company = parser.nextText();
                    company = emptyIfNull(company);
                    info.setCompanyName(company);
                } else if (parser.getName().equals("orgunit")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String department = parser.nextText();
                    department = emptyIfNull(department);
                    // The Meta order read from the orgunit attributes is passed through, so the
                    // order attribute affects this value's placement.
                    info.setDepartment("", department, meta.getOrder());
                } else if (parser.getName().equals("position")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String position = parser.nextText();
                    position = emptyIfNull(position);
                    info.setPosition("", position, meta.getOrder());
                } else if (parser.getName().equals("telephone")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String telephone = parser.nextText();
                    telephone = emptyIfNull(telephone);
                    info.setTelePhone("", telephone, meta.getOrder());
                } else if (parser.getName().equals("workEmail")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String workemail = parser.nextText();
                    workemail = emptyIfNull(workemail);
                    info.setWorkEmail("", workemail, meta.getOrder());
                } else if (parser.getName().equals("extTelephone")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String extNum = parser.nextText();
                    extNum = emptyIfNull(extNum);
                    info.setExtPhone("", extNum, meta.getOrder());
                } else if (parser.getName().equals("jobNumber")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String jobNumber = parser.nextText();
                    jobNumber = emptyIfNull(jobNumber);
                    info.setJobNumber("", jobNumber, meta.getOrder());
                } else if (parser.getName().equals("memberStatus")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String status = parser.nextText();
                    status = emptyIfNull(status);
                    info.setStatus(status);
                } else if (parser.getName().equals("icon")) {
                    Meta meta = parseMeta(parser);
                    info.addMeta(parser.getName(), meta);
                    String icon = parser.nextText();
                    icon = emptyIfNull(icon);
                    info.setIcon(icon);
                } else if (parser.getName().equals("ext")) {
                    // Every child of ext becomes one ExtAttr, whatever its element name. The inner
                    // loop runs until </ext>.
                    int evtype = parser.next();
                    do {
                        if (evtype == XmlPullParser.START_TAG) {
                            ExtAttr extAttr = new ExtAttr();
                            // The child's element name becomes the ExtAttr id, so a child named
                            // phone gives id "phone".
                            extAttr.setId(parser.getName());
                            extAttr.setDn(parser.getAttributeValue("", "dn"));
                            String showMode = parser.getAttributeValue("", "showMode");
                            if(TextUtils.isEmpty(showMode)){
                                showMode = "show";
                            }
                            extAttr.setShowMode(showMode);
                            String category = parser.getAttributeValue("", "category");
                            if(TextUtils.isEmpty(category)){
                                category = "normal";
                            }
                            extAttr.setCategory(category);
                            try {
                                // emptyIfNull turns a missing order into "", which Integer.valueOf
                                // rejects, so a missing or non-numeric order becomes 0.
                                extAttr.setOrder(Integer.valueOf(emptyIfNull(parser.getAttributeValue("", "order"))));
                            } catch (NumberFormatException e) {
                                extAttr.setOrder(0);
                            }
                            // nextText consumes the child's end tag, so the only END_TAG this
                            // inner loop sees is </ext>.
                            extAttr.setValue(emptyIfNull(parser.nextText()));
                            info.addExtAttr(extAttr);
                        } else if (evtype == XmlPullParser.END_TAG) {
                            if (parser.getName().equals("ext")) {
                                break;
                            }
                        }
                        evtype = parser.next();
                    }
                    while (evtype != XmlPullParser.END_DOCUMENT);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // The end tags of the fields never reach this check, because nextText and the ext
                // loop consume them.
                if (parser.getName().equals("tenement")) {
                    break;
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
        // Runs even when the loop ended at END_DOCUMENT, so a cut-off reply still yields sorted,
        // partial info.
        info.sort();
    }

    /**
     * Reads the attributes of the current start tag into a Meta without moving the parser.
     * showMode defaults to "show", but category, unlike ExtAttr's, has no default and may be null.
     * Integer.valueOf(null) throws NumberFormatException, so a missing order also becomes 0.
     */
    private Meta parseMeta(XmlPullParser parser){
        Meta meta = new Meta(parser.getName());
        meta.setDn(parser.getAttributeValue("", "dn"));
        String showMode = parser.getAttributeValue("", "showMode");
        if(TextUtils.isEmpty(showMode)){
            showMode = "show";
        }
        meta.setShowMode(showMode);
        meta.setCategory(parser.getAttributeValue("", "category"));
        try {
            meta.setOrder(Integer.valueOf(parser.getAttributeValue("", "order")));
        } catch (NumberFormatException e) {
            meta.setOrder(0);
        }
        return meta;
    }

    /**
     * @param parser
     * @param tenementInviteIQ
     * @throws IOException
     * @throws XmlPullParserException void
     */
    private void parseInvite(XmlPullParser parser, TenementInviteIQ tenementInviteIQ) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("user")) {
                    // Adds the jid of each user element in document order. A user without a jid
                    // attribute adds null.
                    tenementInviteIQ.addUser(parser.getAttributeValue("", "jid"));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("invite")) {
                    break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }


    /**
     * 获取某部门节点下所有部门详细信息
     *
     * @param parser
     * @param iq
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void parseFullDepartment(XmlPullParser parser, GetFullDepartmentIQ iq) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("department")) {
                    // Each department element contributes its text, with missing text added as "".
                    iq.addDepartment(emptyIfNull(parser.nextText()));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("getFullDepartment")) {
                    break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

}
