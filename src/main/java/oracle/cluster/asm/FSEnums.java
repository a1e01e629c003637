/*
 * Three string-backed enums describe file system types, autostart policies and operating
 * platforms, and each resolves text to a constant with a case-insensitive `getMember` scan.
 * `PlatformEnum` also ties each platform to the file system types it accepts through
 * `supportedFSType`. An unrecognised or null string makes `getMember` throw
 * `EnumConstantNotPresentException`, so a lookup never returns null.
 */
package oracle.cluster.asm;

import java.util.Arrays;
import java.util.List;

public class FSEnums
{
    public enum FSTypeEnum
    {
        ACFS    ("acfs"),
        NTFS    ("ntfs"),
        ZFS     ("zfs"),
        JFS     ("jfs"),
        EXT3    ("ext3"),
        EXT4    ("ext4");

        private String m_value;

        private FSTypeEnum (String value)
        {
            m_value = value;
        }

        public String getValue ()
        {
            return m_value;
        }

        /**
         * The scan compares the input with each constant's text while ignoring case, so "EXT4",
         * "Ext4" and "ext4" all return EXT4. A null input matches nothing because
         * `equalsIgnoreCase(null)` is false, so it also ends in the exception.
         */
        public static FSTypeEnum getMember (String value)
        {
            for (FSTypeEnum member: FSTypeEnum.values())
            {
                if (member.getValue().equalsIgnoreCase(value))
                {
                    return member;
                }
            }
            throw new EnumConstantNotPresentException(FSTypeEnum.class, value);
        }
    }

    public enum AutostartEnum
    {
        ALWAYS      ("always"),
        NEVER       ("never"),
        RESTORE     ("restore");

        private String m_value;

        private AutostartEnum (String value)
        {
            m_value = value;
        }

        public String getValue ()
        {
            return m_value;
        }

        /**
         * Lookup works as for `FSTypeEnum`: "Always" returns ALWAYS, and any other text, including
         * null, throws `EnumConstantNotPresentException`.
         */
        public static AutostartEnum getMember (String value)
        {
            for (AutostartEnum member: AutostartEnum.values())
            {
                if (member.getValue().equalsIgnoreCase(value))
                {
                    return member;
                }
            }
            throw new EnumConstantNotPresentException(AutostartEnum.class, value);
        }
    }

    /**
     * Platform text is matched ignoring case, so "LINUX" and "linux" both give LINUX; "Solaris"
     * and "SunOS" are separate constants with the same file system list.
     */
    public enum PlatformEnum
    {
        WINDOWS ("WINDOWS")
        {
            @Override
            public List<FSTypeEnum> supportedFSType ()
            {
                FSTypeEnum[] supportedFS = {FSTypeEnum.ACFS};
                return Arrays.asList(supportedFS);
            }
        },

        LINUX   ("Linux")
        {
            @Override
            public List<FSTypeEnum> supportedFSType()
            {
                // LINUX is the only platform that accepts anything besides ACFS; NTFS, ZFS and JFS
                // appear in no platform's list.
                FSTypeEnum[] supportedFS = {FSTypeEnum.ACFS, FSTypeEnum.EXT3, FSTypeEnum.EXT4};
                return Arrays.asList(supportedFS);
            }
        },

        SOLARIS ("Solaris")
        {
            @Override
            public List<FSTypeEnum> supportedFSType()
            {
                FSTypeEnum[] supportedFS = {FSTypeEnum.ACFS};
                return Arrays.asList(supportedFS);
            }
        },

        SOLARIS_SUNOS   ("SunOS")
        {
            @Override
            public List<FSTypeEnum> supportedFSType()
            {
                FSTypeEnum[] supportedFS = {FSTypeEnum.ACFS};
                return Arrays.asList(supportedFS);
            }
        },

        AIX ("AIX")
        {
            @Override
            public List<FSTypeEnum> supportedFSType()
            {
                FSTypeEnum[] supportedFS = {FSTypeEnum.ACFS};
                return Arrays.asList(supportedFS);
            }
        };

        private String m_value;

        private PlatformEnum (String value)
        {
            m_value = value;
        }

        public String getValue ()
        {
            return m_value;
        }

        public static PlatformEnum getMember (String value)
        {
            for (PlatformEnum member: PlatformEnum.values())
            {
                if (member.getValue().equalsIgnoreCase(value))
                {
                    return member;
                }
            }
            throw new EnumConstantNotPresentException(PlatformEnum.class, value);
        }

        /**
         * Every constant builds a new array and wraps it with `Arrays.asList`, so each call
         * returns a fresh fixed-size list on which add or remove throws
         * `UnsupportedOperationException`.
         */
        abstract public List<FSTypeEnum> supportedFSType ();
    }
}
