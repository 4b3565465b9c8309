-- Older schemas are not migrated step by step: upgrade_10 rebuilds the cache at version 10.
DROP VIEW IF EXISTS chat_log;
