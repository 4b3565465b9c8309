-- Rebuilds the cache at version 10 from any older schema, whose data is dropped: it is fetched
-- again from the server, and the user signs in again.
DROP VIEW IF EXISTS chat_log;
DROP TABLE IF EXISTS messages;
DROP TABLE IF EXISTS sessions;
DROP TABLE IF EXISTS autojoin;
DROP TABLE IF EXISTS emoticons;
DROP TABLE IF EXISTS rooms;
DROP TABLE IF EXISTS users;
DROP TABLE IF EXISTS groups;
CREATE TABLE groups (
    id INTEGER PRIMARY KEY NOT NULL,
    name TEXT,
    roster_version TEXT,
    emoticon_version TEXT
);
-- The roster and emoticon versions live on the first group, which must always exist.
INSERT INTO groups (id) VALUES (0);
CREATE TABLE users (
    id INTEGER PRIMARY KEY NOT NULL,
    name TEXT,
    nickname TEXT,
    mention_name TEXT,
    email TEXT,
    title TEXT,
    photo_url TEXT,
    timezone TEXT,
    is_guest INTEGER NOT NULL DEFAULT 0,
    normalized_name TEXT,
    jid TEXT,
    version TEXT
);
CREATE INDEX users_jid ON users (jid);
CREATE TABLE rooms (
    id INTEGER PRIMARY KEY NOT NULL,
    group_id INTEGER NOT NULL DEFAULT 0,
    owner_id INTEGER NOT NULL DEFAULT 0,
    name TEXT,
    normalized_name TEXT,
    topic TEXT,
    privacy TEXT,
    guest_url TEXT,
    last_active INTEGER NOT NULL DEFAULT 0,
    created INTEGER NOT NULL DEFAULT 0,
    avatar_url TEXT,
    jid TEXT,
    version TEXT
);
CREATE INDEX rooms_jid ON rooms (jid);
CREATE TABLE emoticons (
    group_id INTEGER NOT NULL DEFAULT 0,
    path TEXT,
    shortcut TEXT NOT NULL UNIQUE,
    width INTEGER NOT NULL DEFAULT 0,
    height INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE autojoin (
    jid TEXT NOT NULL,
    group_id TEXT,
    user_id INTEGER NOT NULL DEFAULT 0,
    UNIQUE (jid, user_id)
);
CREATE TABLE sessions (
    user_id INTEGER NOT NULL,
    group_id INTEGER NOT NULL,
    type INTEGER NOT NULL DEFAULT 0,
    refresh_token TEXT,
    xmpp_auth_token TEXT,
    xmpp_auth_expiration INTEGER NOT NULL DEFAULT 0,
    oauth_expiration INTEGER NOT NULL DEFAULT 0,
    add_live_id INTEGER NOT NULL DEFAULT 0,
    oauth_token TEXT,
    jid TEXT,
    name TEXT,
    mention_name TEXT,
    email TEXT,
    title TEXT,
    photo_url TEXT,
    time_format_24_hour INTEGER NOT NULL DEFAULT 0,
    active INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (user_id, group_id)
);
-- id is the local cache id. A message seen again (history overlaps the cache) replaces its row by mid.
CREATE TABLE messages (
    id TEXT PRIMARY KEY NOT NULL,
    mid TEXT UNIQUE,
    context_jid TEXT,
    from_jid TEXT,
    from_name TEXT,
    body TEXT,
    color TEXT,
    do_notify INTEGER NOT NULL DEFAULT 0,
    card TEXT,
    micros_epoch INTEGER NOT NULL DEFAULT 0,
    type INTEGER NOT NULL DEFAULT 0,
    format_type INTEGER NOT NULL DEFAULT 0,
    group_id INTEGER NOT NULL DEFAULT 0,
    metadata_json TEXT,
    file_name TEXT,
    file_description TEXT,
    file_id TEXT,
    file_thumb_url TEXT,
    file_has_signed_thumbnail INTEGER NOT NULL DEFAULT 0,
    file_size INTEGER NOT NULL DEFAULT 0,
    file_url TEXT,
    replaces_mid TEXT,
    last_edit_id TEXT,
    status INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX messages_context ON messages (context_jid, micros_epoch);
-- What a chat shows: each original message with the text and mid of its latest edit. Edit rows
-- themselves are hidden.
CREATE VIEW chat_log AS
SELECT m.id, m.mid, m.context_jid, m.from_jid, m.from_name, COALESCE(e.body, m.body) AS body, m.color,
    m.do_notify, m.card, m.micros_epoch, m.type, m.format_type, m.group_id, m.metadata_json, m.file_name,
    m.file_description, m.file_id, m.file_thumb_url, m.file_has_signed_thumbnail, m.file_size, m.file_url,
    m.replaces_mid, m.last_edit_id, m.status, e.mid AS last_edit_mid, e.micros_epoch AS last_edit_micros_epoch
FROM messages m LEFT JOIN messages e ON e.id = m.last_edit_id
WHERE m.replaces_mid IS NULL;
