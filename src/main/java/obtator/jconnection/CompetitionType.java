/*
 * Kinds of session-competition prompt. Each constant carries the bundle tags for the prompt's
 * message, title and continue caption. Every constant shares the same cancel caption, details line
 * and icon. typeByParams picks a constant from the login-state flags.
 */
package obtator.jconnection;

public enum CompetitionType
{
   COMPETION_ON_INITIAL_LOGIN(obtator.trader.common.tag.MessageTags.COMPETITION_MESSAGE, obtator.trader.common.tag.MessageTags.COMPETITION_TITLE, obtator.trader.common.tag.MessageTags.CONTINUE_LOGIN_CAPTION),
   COMPETION_ON_RECONNECT(obtator.trader.common.tag.MessageTags.COMPETITION_MESSAGE, obtator.trader.common.tag.MessageTags.COMPETITION_TITLE, obtator.trader.common.tag.MessageTags.CONTINUE_RECONNECT_CAPTION),
   COMPETITION_WITH_READ_ONLY(obtator.trader.common.tag.MessageTags.READ_ONLY_COMPETITION_MESSAGE, obtator.trader.common.tag.MessageTags.READ_ONLY_COMPETITION_TITLE, obtator.trader.common.tag.MessageTags.READ_ONLY_CONTINUE_CAPTION, obtator.trader.common.tag.MessageTags.SWITCH_RO_TO_RW_CAPTION),
   COMPETITION_JUST_SWITCHED_RO_TO_RW(obtator.trader.common.tag.MessageTags.SWITCHED_RO_TO_RW_MESSAGE, obtator.trader.common.tag.MessageTags.READ_ONLY_COMPETITION_TITLE, obtator.trader.common.tag.MessageTags.READ_ONLY_CONTINUE_CAPTION);

   private final obtator.trader.common.tag.BundleTag m_msgTag;
   private final obtator.trader.common.tag.BundleTag m_titleTag;
   /**
    * Set by initializer rather than by constructor, so all constants get the same cancel caption.
    */
   private final obtator.trader.common.tag.BundleTag m_cancelCaptionTag = obtator.trader.common.tag.MessageTags.CANCEL_CAPTION; 
   private final obtator.trader.common.tag.BundleTag m_continueLoginCaptionTag;
   /**
    * Only COMPETITION_WITH_READ_ONLY passes this tag; the others get null through the
    * three-argument constructor, so callers must expect null.
    */
   private final obtator.trader.common.tag.BundleTag m_swithROToRWLoginCaptionTag;

   public obtator.trader.common.tag.BundleTag msgTag(){return m_msgTag;}
   public obtator.trader.common.tag.BundleTag titleTag(){return m_titleTag;}
   public obtator.trader.common.tag.BundleTag cancelCaptionTag(){ return m_cancelCaptionTag;}
   public obtator.trader.common.tag.BundleTag continueLoginCaptionTag(){return m_continueLoginCaptionTag;}
   public obtator.trader.common.tag.BundleTag swithROToRWLoginCaptionTag(){return m_swithROToRWLoginCaptionTag;}

   public obtator.trader.common.tag.BundleTag detailsLineTag()
   {
      return obtator.trader.common.tag.MessageTags.DETAILS_LINE;
   }

   public trader.common.ImageProvider icon()
   {
      return obtator.trader.common.KeyboardIcons.COMPETITION_ICON;
   }

   CompetitionType(obtator.trader.common.tag.BundleTag msgTag, obtator.trader.common.tag.BundleTag titleTag, obtator.trader.common.tag.BundleTag continueLoginCaptionTag)
   {
      this( msgTag, titleTag, continueLoginCaptionTag, null);
   }

   CompetitionType(obtator.trader.common.tag.BundleTag msgTag, obtator.trader.common.tag.BundleTag titleTag, obtator.trader.common.tag.BundleTag continueLoginCaptionTag, obtator.trader.common.tag.BundleTag swithROToRWLoginCaptionTag)
   {
      m_msgTag = msgTag;
      m_titleTag = titleTag;
      m_continueLoginCaptionTag = continueLoginCaptionTag;
      m_swithROToRWLoginCaptionTag = swithROToRWLoginCaptionTag;
   }

   /**
    * Outside mode one, read-only wins over just-switched, which wins over reconnect; for example,
    * isReconnect=true with isReadOnly=true yields COMPETITION_WITH_READ_ONLY. In mode one both
    * read-only flags are ignored and only isReconnect decides.
    */
   public static CompetitionType typeByParams( boolean isReconnect, boolean isReadOnly, boolean isJustSwitchedROToRW)
   {
      boolean modeOne = Dispatcher.isModeOne();
      if( !modeOne )
      {
         if( isReadOnly)
            return COMPETITION_WITH_READ_ONLY;
      }

      if( !modeOne )
      {
         if( isJustSwitchedROToRW)
            return COMPETITION_JUST_SWITCHED_RO_TO_RW;
      }

      return isReconnect ? COMPETION_ON_RECONNECT : COMPETION_ON_INITIAL_LOGIN;
   }
}
