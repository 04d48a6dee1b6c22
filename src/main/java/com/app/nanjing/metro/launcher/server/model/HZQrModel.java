/*
 * Serializable data tree for a card: an HZQrModel holds a card code, a wallet jump URL, a
 * CardDetailBean and a CardConfigBean. The detail bean in turn holds style and extra-info beans
 * plus lists of scene and card-model beans, and each scene carries its own small extra-info bean.
 * Values sit in private fields reached through plain getters and setters that store and return
 * references as given, so callers share the same objects; jumpWalletUrl is also public. No method
 * validates or derives anything, so unset strings and lists stay null and unset ints stay 0.
 */
package com.app.nanjing.metro.launcher.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and older serialized copies then fail to load with
 * InvalidClassException.
 */
public class HZQrModel implements Serializable {
    /**
     * jumpWalletUrl is public as well, so code may set it directly or through these accessors;
     * both touch the same field.
     */
    public String getJumpWalletUrl() {
        return jumpWalletUrl;
    }

    public void setJumpWalletUrl(String jumpWalletUrl) {
        this.jumpWalletUrl = jumpWalletUrl;
    }

    /**
     * Holds the card detail subtree; null until setCardDetail is called, and getCardDetail returns
     * that same instance, not a copy.
     */
    private CardDetailBean cardDetail;
    /**
     * Holds the integer settings in CardConfigBean; null until set, so a reader must check it
     * before calling its getters.
     */
    private CardConfigBean cardConfig;
    /**
     * Card code string, returned by getCardCode exactly as last set and null by default.
     */
    private String cardCode;

    public String jumpWalletUrl;

    public CardDetailBean getCardDetail() {
        return cardDetail;
    }

    public void setCardDetail(CardDetailBean cardDetail) {
        this.cardDetail = cardDetail;
    }

    public CardConfigBean getCardConfig() {
        return cardConfig;
    }

    public void setCardConfig(CardConfigBean cardConfig) {
        this.cardConfig = cardConfig;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    /**
     * Detail subtree nested inside HZQrModel; it owns the style, extra-info, scene and card-model
     * children, while CardConfigBean is a sibling nested directly in HZQrModel rather than here.
     */
    public static class CardDetailBean implements Serializable {
        public String getGmtCreate() {
            return gmtCreate;
        }

        public void setGmtCreate(String gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public String getGmtModified() {
            return gmtModified;
        }

        public void setGmtModified(String gmtModified) {
            this.gmtModified = gmtModified;
        }

        private String cardType;

        private String functionType;

        private String cardTitle;

        /**
         * Timestamps are kept as raw strings; nothing here parses or orders them, so any format
         * check falls to the reader.
         */
        private String gmtCreate;

        private String gmtModified;

        private StyleConfigBean styleConfig;

        private ExtInfoBean extInfo;

        /**
         * Serialization writes the list object itself, so the concrete list assigned here must be
         * serializable, as ArrayList is; a list implementation that is not makes writeObject throw
         * NotSerializableException.
         */
        private List<CardScenesBean> cardScenes;

        /**
         * The same rule as for cardScenes applies to this list; its elements are CardModelsBean,
         * which is serializable.
         */
        private List<CardModelsBean> cardModels;


        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getFunctionType() {
            return functionType;
        }

        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        public String getCardTitle() {
            return cardTitle;
        }

        public void setCardTitle(String cardTitle) {
            this.cardTitle = cardTitle;
        }

        public StyleConfigBean getStyleConfig() {
            return styleConfig;
        }

        public void setStyleConfig(StyleConfigBean styleConfig) {
            this.styleConfig = styleConfig;
        }

        public ExtInfoBean getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(ExtInfoBean extInfo) {
            this.extInfo = extInfo;
        }

        /**
         * Returns the stored list itself, so adding or removing elements through the result
         * changes this bean's state.
         */
        public List<CardScenesBean> getCardScenes() {
            return cardScenes;
        }

        /**
         * Stores the caller's list without copying; later changes the caller makes to that list
         * show up here too.
         */
        public void setCardScenes(List<CardScenesBean> cardScenes) {
            this.cardScenes = cardScenes;
        }

        public List<CardModelsBean> getCardModels() {
            return cardModels;
        }

        public void setCardModels(List<CardModelsBean> cardModels) {
            this.cardModels = cardModels;
        }

        /**
         * This class and the other nested types below are Serializable, so a HZQrModel whose
         * card detail holds one of them can be serialized.
         */
        public static class StyleConfigBean implements Serializable {
            /**
             * Image and logo addresses are plain strings; nothing here checks their format.
             */
            private String imageUrl;
            private String logoUrl;

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getLogoUrl() {
                return logoUrl;
            }

            public void setLogoUrl(String logoUrl) {
                this.logoUrl = logoUrl;
            }
        }

        /**
         * Card-level extra settings, distinct from ExtInfoBeanX, which scenes carry under the same
         * field name extInfo.
         */
        public static class ExtInfoBean implements Serializable {
            private String showOrderResult;

            /**
             * Polling values are stored as strings, so a reader needs to parse them and handle
             * null or non-numeric text itself.
             */
            private String showOrderResultPollingMaxSec;

            private String cardHistoryRecordIconUrl;

            private String showOrderResultPollingSec;

            private String cardApplyUrl;

            private String cardDetailUrl;

            private String userCenterIconUrl;

            private String cardHistoryRecordUrl;

            private String cardDescText;

            public String getCardHistoryRecordUrl() {
                return cardHistoryRecordUrl;
            }

            public void setCardHistoryRecordUrl(String cardHistoryRecordUrl) {
                this.cardHistoryRecordUrl = cardHistoryRecordUrl;
            }

            public String getUserCenterIconUrl() {
                return userCenterIconUrl;
            }

            public void setUserCenterIconUrl(String userCenterIconUrl) {
                this.userCenterIconUrl = userCenterIconUrl;
            }

            public String getCardDetailUrl() {
                return cardDetailUrl;
            }

            public void setCardDetailUrl(String cardDetailUrl) {
                this.cardDetailUrl = cardDetailUrl;
            }

            public String getCardApplyUrl() {
                return cardApplyUrl;
            }

            public void setCardApplyUrl(String cardApplyUrl) {
                this.cardApplyUrl = cardApplyUrl;
            }

            public String getCardDescText() {
                return cardDescText;
            }

            public void setCardDescText(String cardDescText) {
                this.cardDescText = cardDescText;
            }

            public String getShowOrderResultPollingSec() {
                return showOrderResultPollingSec;
            }

            public void setShowOrderResultPollingSec(String showOrderResultPollingSec) {
                this.showOrderResultPollingSec = showOrderResultPollingSec;
            }

            public String getShowOrderResultPollingMaxSec() {
                return showOrderResultPollingMaxSec;
            }

            public void setShowOrderResultPollingMaxSec(String showOrderResultPollingMaxSec) {
                this.showOrderResultPollingMaxSec = showOrderResultPollingMaxSec;
            }

            public String getCardHistoryRecordIconUrl() {
                return cardHistoryRecordIconUrl;
            }

            public void setCardHistoryRecordIconUrl(String cardHistoryRecordIconUrl) {
                this.cardHistoryRecordIconUrl = cardHistoryRecordIconUrl;
            }

            public String getShowOrderResult() {
                return showOrderResult;
            }

            public void setShowOrderResult(String showOrderResult) {
                this.showOrderResult = showOrderResult;
            }
        }

        /**
         * One scene entry in cardScenes; its cardType is a separate field from the detail bean's
         * cardType, and nothing keeps the two in step.
         */
        public static class CardScenesBean implements Serializable {
            private String cardType;

            /**
             * Typed as ExtInfoBeanX, not ExtInfoBean, so a scene's extra info holds only
             * subCodePinYin.
             */
            private ExtInfoBeanX extInfo;

            private String sceneCode;

            private String subCodeName;

            private String subSceneCode;

            public String getSceneCode() {
                return sceneCode;
            }

            public void setSceneCode(String sceneCode) {
                this.sceneCode = sceneCode;
            }

            public String getSubSceneCode() {
                return subSceneCode;
            }

            public void setSubSceneCode(String subSceneCode) {
                this.subSceneCode = subSceneCode;
            }

            public String getCardType() {
                return cardType;
            }

            public void setCardType(String cardType) {
                this.cardType = cardType;
            }

            public String getSubCodeName() {
                return subCodeName;
            }

            public void setSubCodeName(String subCodeName) {
                this.subCodeName = subCodeName;
            }

            public ExtInfoBeanX getExtInfo() {
                return extInfo;
            }

            public void setExtInfo(ExtInfoBeanX extInfo) {
                this.extInfo = extInfo;
            }

            public static class ExtInfoBeanX implements Serializable {
                private String subCodePinYin;

                public String getSubCodePinYin() {
                    return subCodePinYin;
                }

                public void setSubCodePinYin(String subCodePinYin) {
                    this.subCodePinYin = subCodePinYin;
                }
            }
        }

        /**
         * One entry of cardModels; balance, number and creation time are all strings, so any
         * arithmetic on cardBalance needs parsing first.
         */
        public static class CardModelsBean implements Serializable {
            private String cardBalance;
            private String cardNo;
            private String gmtCreate;

            public String getGmtCreate() {
                return gmtCreate;
            }

            public void setGmtCreate(String gmtCreate) {
                this.gmtCreate = gmtCreate;
            }

            public String getCardNo() {
                return cardNo;
            }

            public void setCardNo(String cardNo) {
                this.cardNo = cardNo;
            }

            public String getCardBalance() {
                return cardBalance;
            }

            public void setCardBalance(String cardBalance) {
                this.cardBalance = cardBalance;
            }
        }
    }

    /**
     * Integer settings nested directly in HZQrModel; as primitives they read 0 when never set, so
     * an unset value cannot be told apart from an explicit zero.
     */
    public static class CardConfigBean implements Serializable {
        public int getQR_MG_TIM() {
            return QR_MG_TIM;
        }

        public void setQR_MG_TIM(int QR_MG_TIM) {
            this.QR_MG_TIM = QR_MG_TIM;
        }

        public int getQR_AR_SEC() {
            return QR_AR_SEC;
        }

        public void setQR_AR_SEC(int QR_AR_SEC) {
            this.QR_AR_SEC = QR_AR_SEC;
        }

        public int getQR_OG_TIM() {
            return QR_OG_TIM;
        }

        public void setQR_OG_TIM(int QR_OG_TIM) {
            this.QR_OG_TIM = QR_OG_TIM;
        }

        public int getQR_MR_SEC() {
            return QR_MR_SEC;
        }

        public void setQR_MR_SEC(int QR_MR_SEC) {
            this.QR_MR_SEC = QR_MR_SEC;
        }

        /**
         * Each field is read and written only through its matching getter and setter above, and
         * the field and accessor names share the same upper-case spelling.
         */
        private int QR_MG_TIM;
        private int QR_AR_SEC;
        private int QR_OG_TIM;
        private int QR_MR_SEC;
    }
}
